/*
 * Collects skeleton joint names as string constants. DynamicAvatar passes Joints.HEAD to animation
 * tracks to pick the joint that a movement or reset applies to.
 */
package de.dfki.charactor.v4235;

public class Joints {
    public static final String HIP = "Hip";
    public static final String CHEST = "Chest";
    public static final String NECK = "Neck";

    public static final String HEAD = "Head";

    public static final String ARM_UPPER_LEFT = "Arm_upper_l";
    public static final String ARM_UPPER_RIGHT = "Arm_upper_r";
    public static final String ARM_LOWER_LEFT = "Arm_lower_l";
    public static final String ARM_LOWER_RIGHT = "Arm_lower_r";

    public static final String HAND_LEFT = "Hand_l";
    public static final String HAND_RIGHT = "Hand_r";

    public static final String LEG_UPPER_LEFT = "Leg_upper_l";
    public static final String LEG_UPPER_RIGHT = "Leg_upper_r";
    public static final String LEG_LOWER_LEFT = "Leg_lower_l";
    public static final String LEG_LOWER_RIGHT = "Leg_lower_r";

    public static final String FEET_LEFT = "Feet_l";
    public static final String FEET_RIGHT = "Feet_r";


    /**
     * Lists the same sixteen names as the constants above, in the same order, but as literals
     * rather than references. A renamed or added joint has to be changed in both places to keep
     * them matching.
     */
    public static final String[] ALL = {
            "Hip",
            "Chest",
            "Neck",

            "Head",

            "Arm_upper_l",
            "Arm_upper_r",
            "Arm_lower_l",
            "Arm_lower_r",

            "Hand_l",
            "Hand_r",

            "Leg_upper_l",
            "Leg_upper_r",
            "Leg_lower_l",
            "Leg_lower_r",

            "Feet_l",
            "Feet_r",

    };

}
