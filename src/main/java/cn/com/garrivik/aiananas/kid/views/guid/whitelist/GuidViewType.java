/*
 * Gives each step of a set of multi-step guides an int code and converts between constant and code
 * in both directions. The codes are grouped, with the group index times 100 plus the step number,
 * so value / 100 recovers the group and value % 100 the step. getValue returns the code a constant
 * was built with. typeFromValue goes the other way by testing the code against each constant in
 * declaration order, and falls back to unknown when nothing matches. The only state is each
 * constant's own code, fixed when the enum class initialises.
 */
package cn.com.garrivik.aiananas.kid.views.guid.whitelist;

/**
 *  这里是拆开很多小步骤来做, 本来一个手机步骤就很多,
 *  level = id*100 + number
 *
 */
public enum GuidViewType {
    /**
     * Code 0 does not fit the group-and-step scheme, since it would be step 0 of group 0.
     * typeFromValue has no branch for this constant and returns it only as its fallback, which
     * covers 0 and any unlisted value.
     */
    unknown(0),

    /**
     * Group 0 has three steps, coded 1 to 3 directly because 0 * 100 adds nothing. No constant
     * uses codes 4 through 99.
     */
    huawei1(1),
    huawei2(2),
    huawei3(3),


    /**
     * Group 1 has two steps: 1 * 100 + 1 = 101 and 1 * 100 + 2 = 102.
     */
    huawei_manager_1(101),
    huawei_manager_2(102),

    /**
     * Group 2 has eight steps, 201 to 208. For example, 205 / 100 = 2 gives the group and 205 %
     * 100 = 5 gives the step.
     */
    oppo5_1(201),
    oppo5_2(202),
    oppo5_3(203),
    oppo5_4(204),
    oppo5_5(205),
    oppo5_6(206),
    oppo5_7(207),
    oppo5_8(208),

    /**
     * Group 3 has seven steps, 301 to 307. The digit inside a constant name is not the group
     * index: these names carry 3 but sit in group 3 only by position, and the next names carry 6
     * while sitting in group 4.
     */
    oppo3_1(301),
    oppo3_2(302),
    oppo3_3(303),
    oppo3_4(304),
    oppo3_5(305),
    oppo3_6(306),
    oppo3_7(307),

    /**
     * Group 4 has eight steps, 401 to 408.
     */
    oppo6_1(401),
    oppo6_2(402),
    oppo6_3(403),
    oppo6_4(404),
    oppo6_5(405),
    oppo6_6(406),
    oppo6_7(407),
    oppo6_8(408),

    /**
     * Group 5 has four steps, 501 to 504.
     */
    oppo7_1(501),
    oppo7_2(502),
    oppo7_3(503),
    oppo7_4(504),

    /**
     * Group 6 has four steps, 601 to 604.
     */
    oppo11_1(601),
    oppo11_2(602),
    oppo11_3(603),
    oppo11_4(604),

    /**
     * Group 7 has ten steps; the last is 7 * 100 + 10 = 710. Because every step number stays below
     * 100, no code can spill into the next group's range.
     */
    oppo12_1(701),
    oppo12_2(702),
    oppo12_3(703),
    oppo12_4(704),
    oppo12_5(705),
    oppo12_6(706),
    oppo12_7(707),
    oppo12_8(708),
    oppo12_9(709),
    oppo12_10(710),

    /**
     * Group 8 has four steps, 801 to 804.
     */
    xiaomi_1(801),
    xiaomi_2(802),
    xiaomi_3(803),
    xiaomi_4(804),

    /**
     * Group 9 has seven steps, 901 to 907.
     */
    xiaomi10_pad_1(901),
    xiaomi10_pad_2(902),
    xiaomi10_pad_3(903),
    xiaomi10_pad_4(904),
    xiaomi10_pad_5(905),
    xiaomi10_pad_6(906),
    xiaomi10_pad_7(907),


    /**
     * Group 10 is the first with four-digit codes: 10 * 100 + 1 = 1001. Integer division still
     * gives 1001 / 100 = 10.
     */
    xiaomi10_android8_1(1001),
    xiaomi10_android8_2(1002),
    xiaomi10_android8_3(1003),
    xiaomi10_android8_4(1004),
    xiaomi10_android8_5(1005),

    /**
     * Group 11 has five steps, 1101 to 1105.
     */
    xiaomi10_android7_1(1101),
    xiaomi10_android7_2(1102),
    xiaomi10_android7_3(1103),
    xiaomi10_android7_4(1104),
    xiaomi10_android7_5(1105),

    // 这是 28 plus 版本上层引导
    vivo28_plus_origin_1(1201),
    /**
     * Group 12 has nine steps in all, 1201 through 1209, counting the one declared just above this
     * line.
     */
    vivo28_plus_origin_2(1202),
    vivo28_plus_origin_3(1203),
    vivo28_plus_origin_4(1204),
    vivo28_plus_origin_5(1205),
    vivo28_plus_origin_6(1206),
    vivo28_plus_origin_7(1207),
    vivo28_plus_origin_8(1208),
    vivo28_plus_origin_9(1209),

    /**
     * Group 13 has eight steps, 1301 to 1308.
     */
    vivo_touch9_plus_subversion_2_plus_1(1301),
    vivo_touch9_plus_subversion_2_plus_2(1302),
    vivo_touch9_plus_subversion_2_plus_3(1303),
    vivo_touch9_plus_subversion_2_plus_4(1304),
    vivo_touch9_plus_subversion_2_plus_5(1305),
    vivo_touch9_plus_subversion_2_plus_6(1306),
    vivo_touch9_plus_subversion_2_plus_7(1307),
    vivo_touch9_plus_subversion_2_plus_8(1308),


    /**
     * Group 14 has seven steps, 1401 to 1407.
     */
    vivo_24_to_27_1(1401),
    vivo_24_to_27_2(1402),
    vivo_24_to_27_3(1403),
    vivo_24_to_27_4(1404),
    vivo_24_to_27_5(1405),
    vivo_24_to_27_6(1406),
    vivo_24_to_27_7(1407),


    /**
     * Group 15 has the most steps of any group, eleven, running from 1501 to 1511.
     */
    vivo_android_23_plus_touch4_blow_1(1501),
    vivo_android_23_plus_touch4_blow_2(1502),
    vivo_android_23_plus_touch4_blow_3(1503),
    vivo_android_23_plus_touch4_blow_4(1504),
    vivo_android_23_plus_touch4_blow_5(1505),
    vivo_android_23_plus_touch4_blow_6(1506),
    vivo_android_23_plus_touch4_blow_7(1507),
    vivo_android_23_plus_touch4_blow_8(1508),
    vivo_android_23_plus_touch4_blow_9(1509),
    vivo_android_23_plus_touch4_blow_10(1510),
    vivo_android_23_plus_touch4_blow_11(1511),


    /**
     * Group 16 is the last, with eight steps from 1601 to 1608. A further group would start at
     * 1701.
     */
    vivo_android_23_blow_1(1601),
    vivo_android_23_blow_2(1602),
    vivo_android_23_blow_3(1603),
    vivo_android_23_blow_4(1604),
    vivo_android_23_blow_5(1605),
    vivo_android_23_blow_6(1606),
    vivo_android_23_blow_7(1607),
    vivo_android_23_blow_8(1608),

    /**
     * The lone semicolon ends the constant list so that the field, constructor and methods can
     * follow.
     */
    ;

    /**
     * Holds the code passed to the constructor. In the shown code only the constructor assigns it.
     */
    private int value;

    /**
     * Runs once for each constant when the enum class initialises, receiving the number written in
     * that constant's parentheses.
     */
    private GuidViewType(int v) {
        value = v;
    }

    /**
     * Returns the stored code, for example 1203 for the third step of group 12. typeFromValue
     * accepts this same number to map back to the constant.
     */
    public int getValue() {
        return value;
    }

    /**
     * Compares v with each constant's code using == and returns the first match. The codes are all
     * distinct, so at most one branch can match. Every constant except unknown has its own branch,
     * so typeFromValue(x.getValue()) returns x for every constant, and for unknown the fallback
     * gives the same result. A new constant is found only if a branch is added for it here.
     * Without one, its code maps to unknown.
     */
    public static GuidViewType typeFromValue(int v) {
        // The branches follow declaration order, so a late code such as 1608 is tested against
        // every earlier constant before it matches.
        if (v == huawei1.getValue()) {
            return huawei1;
        } else if (v == huawei2.getValue()) {
            return huawei2;
        } else if (v == huawei3.getValue()) {
            return huawei3;
        } else if (v == huawei_manager_1.getValue()) {
            return huawei_manager_1;
        } else if (v == huawei_manager_2.getValue()) {
            return huawei_manager_2;
        } else if (v == oppo5_1.getValue()) {
            return oppo5_1;
        } else if (v == oppo5_2.getValue()) {
            return oppo5_2;
        } else if (v == oppo5_3.getValue()) {
            return oppo5_3;
        } else if (v == oppo5_4.getValue()) {
            return oppo5_4;
        } else if (v == oppo5_5.getValue()) {
            return oppo5_5;
        } else if (v == oppo5_6.getValue()) {
            return oppo5_6;
        } else if (v == oppo5_7.getValue()) {
            return oppo5_7;
        } else if (v == oppo5_8.getValue()) {
            return oppo5_8;
        } else if (v == oppo3_1.getValue()) {
            return oppo3_1;
        } else if (v == oppo3_2.getValue()) {
            return oppo3_2;
        } else if (v == oppo3_3.getValue()) {
            return oppo3_3;
        } else if (v == oppo3_4.getValue()) {
            return oppo3_4;
        } else if (v == oppo3_5.getValue()) {
            return oppo3_5;
        } else if (v == oppo3_6.getValue()) {
            return oppo3_6;
        } else if (v == oppo3_7.getValue()) {
            return oppo3_7;
        } else if (v == oppo6_1.getValue()) {
            return oppo6_1;
        } else if (v == oppo6_2.getValue()) {
            return oppo6_2;
        } else if (v == oppo6_3.getValue()) {
            return oppo6_3;
        } else if (v == oppo6_4.getValue()) {
            return oppo6_4;
        } else if (v == oppo6_5.getValue()) {
            return oppo6_5;
        } else if (v == oppo6_6.getValue()) {
            return oppo6_6;
        } else if (v == oppo6_7.getValue()) {
            return oppo6_7;
        } else if (v == oppo6_8.getValue()) {
            return oppo6_8;
        } else if (v == oppo7_1.getValue()) {
            return oppo7_1;
        } else if (v == oppo7_2.getValue()) {
            return oppo7_2;
        } else if (v == oppo7_3.getValue()) {
            return oppo7_3;
        } else if (v == oppo7_4.getValue()) {
            return oppo7_4;
        } else if (v == oppo11_1.getValue()) {
            return oppo11_1;
        } else if (v == oppo11_2.getValue()) {
            return oppo11_2;
        } else if (v == oppo11_3.getValue()) {
            return oppo11_3;
        } else if (v == oppo11_4.getValue()) {
            return oppo11_4;
        } else if (v == oppo12_1.getValue()) {
            return oppo12_1;
        } else if (v == oppo12_2.getValue()) {
            return oppo12_2;
        } else if (v == oppo12_3.getValue()) {
            return oppo12_3;
        } else if (v == oppo12_4.getValue()) {
            return oppo12_4;
        } else if (v == oppo12_5.getValue()) {
            return oppo12_5;
        } else if (v == oppo12_6.getValue()) {
            return oppo12_6;
        } else if (v == oppo12_7.getValue()) {
            return oppo12_7;
        } else if (v == oppo12_8.getValue()) {
            return oppo12_8;
        } else if (v == oppo12_9.getValue()) {
            return oppo12_9;
        } else if (v == oppo12_10.getValue()) {
            return oppo12_10;
        } else if (v == xiaomi_1.getValue()) {
            return xiaomi_1;
        } else if (v == xiaomi_2.getValue()) {
            return xiaomi_2;
        } else if (v == xiaomi_3.getValue()) {
            return xiaomi_3;
        } else if (v == xiaomi_4.getValue()) {
            return xiaomi_4;
        } else if (v == xiaomi10_pad_1.getValue()) {
            return xiaomi10_pad_1;
        } else if (v == xiaomi10_pad_2.getValue()) {
            return xiaomi10_pad_2;
        } else if (v == xiaomi10_pad_3.getValue()) {
            return xiaomi10_pad_3;
        } else if (v == xiaomi10_pad_4.getValue()) {
            return xiaomi10_pad_4;
        } else if (v == xiaomi10_pad_5.getValue()) {
            return xiaomi10_pad_5;
        } else if (v == xiaomi10_pad_6.getValue()) {
            return xiaomi10_pad_6;
        } else if (v == xiaomi10_pad_7.getValue()) {
            return xiaomi10_pad_7;
        } else if (v == xiaomi10_android8_1.getValue()) {
            return xiaomi10_android8_1;
        }  else if (v == xiaomi10_android8_2.getValue()) {
            return xiaomi10_android8_2;
        } else if (v == xiaomi10_android8_3.getValue()) {
            return xiaomi10_android8_3;
        } else if (v == xiaomi10_android8_4.getValue()) {
            return xiaomi10_android8_4;
        } else if (v == xiaomi10_android8_5.getValue()) {
            return xiaomi10_android8_5;
        } else if (v == xiaomi10_android7_1.getValue()) {
            return xiaomi10_android7_1;
        } else if (v == xiaomi10_android7_2.getValue()) {
            return xiaomi10_android7_2;
        } else if (v == xiaomi10_android7_3.getValue()) {
            return xiaomi10_android7_3;
        } else if (v == xiaomi10_android7_4.getValue()) {
            return xiaomi10_android7_4;
        } else if (v == xiaomi10_android7_5.getValue()) {
            return xiaomi10_android7_5;
        } else if (v == vivo28_plus_origin_1.getValue()) {
            return vivo28_plus_origin_1;
        } else if (v == vivo28_plus_origin_2.getValue()) {
            return vivo28_plus_origin_2;
        } else if (v == vivo28_plus_origin_3.getValue()) {
            return vivo28_plus_origin_3;
        } else if (v == vivo28_plus_origin_4.getValue()) {
            return vivo28_plus_origin_4;
        } else if (v == vivo28_plus_origin_5.getValue()) {
            return vivo28_plus_origin_5;
        } else if (v == vivo28_plus_origin_6.getValue()) {
            return vivo28_plus_origin_6;
        } else if (v == vivo28_plus_origin_7.getValue()) {
            return vivo28_plus_origin_7;
        } else if (v == vivo28_plus_origin_8.getValue()) {
            return vivo28_plus_origin_8;
        } else if (v == vivo28_plus_origin_9.getValue()) {
            return vivo28_plus_origin_9;
        } else if (v == vivo_touch9_plus_subversion_2_plus_1.getValue()) {
            return vivo_touch9_plus_subversion_2_plus_1;
        } else if (v == vivo_touch9_plus_subversion_2_plus_2.getValue()) {
            return vivo_touch9_plus_subversion_2_plus_2;
        } else if (v == vivo_touch9_plus_subversion_2_plus_3.getValue()) {
            return vivo_touch9_plus_subversion_2_plus_3;
        } else if (v == vivo_touch9_plus_subversion_2_plus_4.getValue()) {
            return vivo_touch9_plus_subversion_2_plus_4;
        } else if (v == vivo_touch9_plus_subversion_2_plus_5.getValue()) {
            return vivo_touch9_plus_subversion_2_plus_5;
        } else if (v == vivo_touch9_plus_subversion_2_plus_6.getValue()) {
            return vivo_touch9_plus_subversion_2_plus_6;
        } else if (v == vivo_touch9_plus_subversion_2_plus_7.getValue()) {
            return vivo_touch9_plus_subversion_2_plus_7;
        } else if (v == vivo_touch9_plus_subversion_2_plus_8.getValue()) {
            return vivo_touch9_plus_subversion_2_plus_8;
        } else if (v == vivo_24_to_27_1.getValue()) {
            return vivo_24_to_27_1;
        } else if (v == vivo_24_to_27_2.getValue()) {
            return vivo_24_to_27_2;
        } else if (v == vivo_24_to_27_3.getValue()) {
            return vivo_24_to_27_3;
        } else if (v == vivo_24_to_27_4.getValue()) {
            return vivo_24_to_27_4;
        } else if (v == vivo_24_to_27_5.getValue()) {
            return vivo_24_to_27_5;
        } else if (v == vivo_24_to_27_6.getValue()) {
            return vivo_24_to_27_6;
        } else if (v == vivo_24_to_27_7.getValue()) {
            return vivo_24_to_27_7;
        } else if (v == vivo_android_23_plus_touch4_blow_1.getValue()) {
            return vivo_android_23_plus_touch4_blow_1;
        } else if (v == vivo_android_23_plus_touch4_blow_2.getValue()) {
            return vivo_android_23_plus_touch4_blow_2;
        } else if (v == vivo_android_23_plus_touch4_blow_3.getValue()) {
            return vivo_android_23_plus_touch4_blow_3;
        } else if (v == vivo_android_23_plus_touch4_blow_4.getValue()) {
            return vivo_android_23_plus_touch4_blow_4;
        } else if (v == vivo_android_23_plus_touch4_blow_5.getValue()) {
            return vivo_android_23_plus_touch4_blow_5;
        } else if (v == vivo_android_23_plus_touch4_blow_6.getValue()) {
            return vivo_android_23_plus_touch4_blow_6;
        } else if (v == vivo_android_23_plus_touch4_blow_7.getValue()) {
            return vivo_android_23_plus_touch4_blow_7;
        } else if (v == vivo_android_23_plus_touch4_blow_8.getValue()) {
            return vivo_android_23_plus_touch4_blow_8;
        } else if (v == vivo_android_23_plus_touch4_blow_9.getValue()) {
            return vivo_android_23_plus_touch4_blow_9;
        } else if (v == vivo_android_23_plus_touch4_blow_10.getValue()) {
            return vivo_android_23_plus_touch4_blow_10;
        } else if (v == vivo_android_23_plus_touch4_blow_11.getValue()) {
            return vivo_android_23_plus_touch4_blow_11;
        } else if (v == vivo_android_23_blow_1.getValue()) {
            return vivo_android_23_blow_1;
        } else if (v == vivo_android_23_blow_2.getValue()) {
            return vivo_android_23_blow_2;
        } else if (v == vivo_android_23_blow_3.getValue()) {
            return vivo_android_23_blow_3;
        } else if (v == vivo_android_23_blow_4.getValue()) {
            return vivo_android_23_blow_4;
        } else if (v == vivo_android_23_blow_5.getValue()) {
            return vivo_android_23_blow_5;
        } else if (v == vivo_android_23_blow_6.getValue()) {
            return vivo_android_23_blow_6;
        } else if (v == vivo_android_23_blow_7.getValue()) {
            return vivo_android_23_blow_7;
        } else if (v == vivo_android_23_blow_8.getValue()) {
            return vivo_android_23_blow_8;
        }
        // Reached when no branch matched. This covers 0, negative values, gaps inside a group such
        // as 209 or 1210, unused ranges such as 4 to 100, and anything above 1608. The method
        // never returns null, so callers get unknown instead.
        return GuidViewType.unknown;
    }
}
