/*
 * Gives every key a fixed ordinal, grouped in contiguous blocks: on-screen dial-pad keys, hardware
 * digit and letter keys, two more hardware letter sets, three extra hardware keys, and on-screen
 * QWERTY layouts with numbered keys, each closed by an _END marker. getKey maps an integer back to
 * a constant by its ordinal, and getDeviceHWkeyAOrdinal exposes where one letter block starts, so
 * declaration order is the shared contract. Inserting, removing or reordering a constant shifts
 * every later ordinal and changes what any stored or computed index resolves to.
 */
package com.htc.htcdialer.search;

/**
 * There are 433 constants, ordinals 0 to 432, so any index outside that range has no key.
 */
public enum SmartKeyIndex {
    /**
     * Dial-pad block, ordinals 0 to 14: digits 0 to 9 match their own ordinal, STAR is 10, POUND
     * 11, PLUS 12, STAR_P 13 and STAR_W 14.
     */
    SW_KEY_0,//0
    SW_KEY_1,
    SW_KEY_2,
    SW_KEY_3,
    SW_KEY_4,
    SW_KEY_5,
    SW_KEY_6,
    SW_KEY_7,
    SW_KEY_8,
    SW_KEY_9,
    SW_KEY_STAR,
    SW_KEY_POUND,//pound
    SW_KEY_PLUS,
    SW_KEY_STAR_P,
    SW_KEY_STAR_W,
    
    /**
     * Digits HW_KEY_0 to HW_KEY_9 take ordinals 15 to 24, so a digit d sits at 15 + d, and letters
     * A to Z follow at 25 to 50.
     */
    HW_KEY_0, //15
    HW_KEY_1,
    HW_KEY_2,
    HW_KEY_3,
    HW_KEY_4,
    HW_KEY_5,
    HW_KEY_6,
    HW_KEY_7,
    HW_KEY_8,
    HW_KEY_9,
    HW_KEY_A,
    HW_KEY_B,
    HW_KEY_C,
    HW_KEY_D,
    HW_KEY_E,
    HW_KEY_F,
    HW_KEY_G,
    HW_KEY_H,
    HW_KEY_I,
    HW_KEY_J,
    HW_KEY_K,
    HW_KEY_L,
    HW_KEY_M,
    HW_KEY_N,
    HW_KEY_O,
    HW_KEY_P,
    HW_KEY_Q,
    HW_KEY_R,
    HW_KEY_S,
    HW_KEY_T,
    HW_KEY_U,
    HW_KEY_V,
    HW_KEY_W,
    HW_KEY_X,
    HW_KEY_Y,
    HW_KEY_Z,
    /**
     * Ordinal 51 closes the first hardware block, sitting directly before HW_KEY_A_Espresso at 52.
     */
    HW_KEY_AT,
    
    //Espresso
    HW_KEY_A_Espresso,
    HW_KEY_B_Espresso,
    HW_KEY_C_Espresso,
    HW_KEY_D_Espresso,
    HW_KEY_E_Espresso,
    HW_KEY_F_Espresso,
    HW_KEY_G_Espresso,
    HW_KEY_H_Espresso,
    HW_KEY_I_Espresso,
    HW_KEY_J_Espresso,
    HW_KEY_K_Espresso,
    HW_KEY_L_Espresso,
    HW_KEY_M_Espresso,
    HW_KEY_N_Espresso,
    HW_KEY_O_Espresso,
    HW_KEY_P_Espresso,
    HW_KEY_Q_Espresso,
    HW_KEY_R_Espresso,
    HW_KEY_S_Espresso,
    HW_KEY_T_Espresso,
    HW_KEY_U_Espresso,
    HW_KEY_V_Espresso,
    HW_KEY_W_Espresso,
    HW_KEY_X_Espresso,
    HW_KEY_Y_Espresso,
    HW_KEY_Z_Espresso,
    
    /**
     * Second alphabetical set, ordinals 78 to 103, exactly 26 past the matching letter in the
     * block above: A is 78 here and 52 there.
     */
    HW_KEY_A_ChaCha,
    HW_KEY_B_ChaCha,
    HW_KEY_C_ChaCha,
    HW_KEY_D_ChaCha,
    HW_KEY_E_ChaCha,
    HW_KEY_F_ChaCha,
    HW_KEY_G_ChaCha,
    HW_KEY_H_ChaCha,
    HW_KEY_I_ChaCha,
    HW_KEY_J_ChaCha,
    HW_KEY_K_ChaCha,
    HW_KEY_L_ChaCha,
    HW_KEY_M_ChaCha,
    HW_KEY_N_ChaCha,
    HW_KEY_O_ChaCha,
    HW_KEY_P_ChaCha,
    HW_KEY_Q_ChaCha,
    HW_KEY_R_ChaCha,
    HW_KEY_S_ChaCha,
    HW_KEY_T_ChaCha,
    HW_KEY_U_ChaCha,
    HW_KEY_V_ChaCha,
    HW_KEY_W_ChaCha,
    HW_KEY_X_ChaCha,
    HW_KEY_Y_ChaCha,
    HW_KEY_Z_ChaCha,
    
    /**
     * FUNC_1, TAB and COMMA take ordinals 104 to 106, between the letter sets and the QWERTY
     * layouts.
     */
    HW_KEY_FUNC_1_ChaCha,
    HW_KEY_TAB_ChaCha,
    HW_KEY_COMMA_ChaCha,
    
    /**
     * MM keys 00 to 38 take ordinals 107 to 145, and MM_END is 146. END minus 00 gives the key
     * count, 146 - 107 = 39.
     */
    SW_KEY_QWERTY_MM_00,
    SW_KEY_QWERTY_MM_01,
    SW_KEY_QWERTY_MM_02,
    SW_KEY_QWERTY_MM_03,
    SW_KEY_QWERTY_MM_04,
    SW_KEY_QWERTY_MM_05,
    SW_KEY_QWERTY_MM_06,
    SW_KEY_QWERTY_MM_07,
    SW_KEY_QWERTY_MM_08,
    SW_KEY_QWERTY_MM_09,
    SW_KEY_QWERTY_MM_10,
    SW_KEY_QWERTY_MM_11,
    SW_KEY_QWERTY_MM_12,
    SW_KEY_QWERTY_MM_13,
    SW_KEY_QWERTY_MM_14,
    SW_KEY_QWERTY_MM_15,
    SW_KEY_QWERTY_MM_16,
    SW_KEY_QWERTY_MM_17,
    SW_KEY_QWERTY_MM_18,
    SW_KEY_QWERTY_MM_19,
    SW_KEY_QWERTY_MM_20,
    SW_KEY_QWERTY_MM_21,
    SW_KEY_QWERTY_MM_22,
    SW_KEY_QWERTY_MM_23,
    SW_KEY_QWERTY_MM_24,
    SW_KEY_QWERTY_MM_25,
    SW_KEY_QWERTY_MM_26,
    SW_KEY_QWERTY_MM_27,
    SW_KEY_QWERTY_MM_28,
    SW_KEY_QWERTY_MM_29,
    SW_KEY_QWERTY_MM_30,
    SW_KEY_QWERTY_MM_31,
    SW_KEY_QWERTY_MM_32,
    SW_KEY_QWERTY_MM_33,
    SW_KEY_QWERTY_MM_34,
    SW_KEY_QWERTY_MM_35,
    SW_KEY_QWERTY_MM_36,
    SW_KEY_QWERTY_MM_37,
    SW_KEY_QWERTY_MM_38,
    SW_KEY_QWERTY_MM_END,
    /**
     * EN keys take ordinals 147 to 185 and EN_END is 186, again 39 numbered keys.
     */
    SW_KEY_QWERTY_EN_00,
    SW_KEY_QWERTY_EN_01,
    SW_KEY_QWERTY_EN_02,
    SW_KEY_QWERTY_EN_03,
    SW_KEY_QWERTY_EN_04,
    SW_KEY_QWERTY_EN_05,
    SW_KEY_QWERTY_EN_06,
    SW_KEY_QWERTY_EN_07,
    SW_KEY_QWERTY_EN_08,
    SW_KEY_QWERTY_EN_09,
    SW_KEY_QWERTY_EN_10,
    SW_KEY_QWERTY_EN_11,
    SW_KEY_QWERTY_EN_12,
    SW_KEY_QWERTY_EN_13,
    SW_KEY_QWERTY_EN_14,
    SW_KEY_QWERTY_EN_15,
    SW_KEY_QWERTY_EN_16,
    SW_KEY_QWERTY_EN_17,
    SW_KEY_QWERTY_EN_18,
    SW_KEY_QWERTY_EN_19,
    SW_KEY_QWERTY_EN_20,
    SW_KEY_QWERTY_EN_21,
    SW_KEY_QWERTY_EN_22,
    SW_KEY_QWERTY_EN_23,
    SW_KEY_QWERTY_EN_24,
    SW_KEY_QWERTY_EN_25,
    SW_KEY_QWERTY_EN_26,
    SW_KEY_QWERTY_EN_27,
    SW_KEY_QWERTY_EN_28,
    SW_KEY_QWERTY_EN_29,
    SW_KEY_QWERTY_EN_30,
    SW_KEY_QWERTY_EN_31,
    SW_KEY_QWERTY_EN_32,
    SW_KEY_QWERTY_EN_33,
    SW_KEY_QWERTY_EN_34,
    SW_KEY_QWERTY_EN_35,
    SW_KEY_QWERTY_EN_36,
    SW_KEY_QWERTY_EN_37,
    SW_KEY_QWERTY_EN_38,
    SW_KEY_QWERTY_EN_END,
    
    /**
     * EN_DE keys take ordinals 187 to 225 and EN_DE_END is 226.
     */
    SW_KEY_QWERTY_EN_DE_00,
    SW_KEY_QWERTY_EN_DE_01,
    SW_KEY_QWERTY_EN_DE_02,
    SW_KEY_QWERTY_EN_DE_03,
    SW_KEY_QWERTY_EN_DE_04,
    SW_KEY_QWERTY_EN_DE_05,
    SW_KEY_QWERTY_EN_DE_06,
    SW_KEY_QWERTY_EN_DE_07,
    SW_KEY_QWERTY_EN_DE_08,
    SW_KEY_QWERTY_EN_DE_09,
    SW_KEY_QWERTY_EN_DE_10,
    SW_KEY_QWERTY_EN_DE_11,
    SW_KEY_QWERTY_EN_DE_12,
    SW_KEY_QWERTY_EN_DE_13,
    SW_KEY_QWERTY_EN_DE_14,
    SW_KEY_QWERTY_EN_DE_15,
    SW_KEY_QWERTY_EN_DE_16,
    SW_KEY_QWERTY_EN_DE_17,
    SW_KEY_QWERTY_EN_DE_18,
    SW_KEY_QWERTY_EN_DE_19,
    SW_KEY_QWERTY_EN_DE_20,
    SW_KEY_QWERTY_EN_DE_21,
    SW_KEY_QWERTY_EN_DE_22,
    SW_KEY_QWERTY_EN_DE_23,
    SW_KEY_QWERTY_EN_DE_24,
    SW_KEY_QWERTY_EN_DE_25,
    SW_KEY_QWERTY_EN_DE_26,
    SW_KEY_QWERTY_EN_DE_27,
    SW_KEY_QWERTY_EN_DE_28,
    SW_KEY_QWERTY_EN_DE_29,
    SW_KEY_QWERTY_EN_DE_30,
    SW_KEY_QWERTY_EN_DE_31,
    SW_KEY_QWERTY_EN_DE_32,
    SW_KEY_QWERTY_EN_DE_33,
    SW_KEY_QWERTY_EN_DE_34,
    SW_KEY_QWERTY_EN_DE_35,
    SW_KEY_QWERTY_EN_DE_36,
    SW_KEY_QWERTY_EN_DE_37,
    SW_KEY_QWERTY_EN_DE_38,
    SW_KEY_QWERTY_EN_DE_END,
    
    /**
     * EN_FR keys take ordinals 227 to 265 and EN_FR_END is 266.
     */
    SW_KEY_QWERTY_EN_FR_00,
    SW_KEY_QWERTY_EN_FR_01,
    SW_KEY_QWERTY_EN_FR_02,
    SW_KEY_QWERTY_EN_FR_03,
    SW_KEY_QWERTY_EN_FR_04,
    SW_KEY_QWERTY_EN_FR_05,
    SW_KEY_QWERTY_EN_FR_06,
    SW_KEY_QWERTY_EN_FR_07,
    SW_KEY_QWERTY_EN_FR_08,
    SW_KEY_QWERTY_EN_FR_09,
    SW_KEY_QWERTY_EN_FR_10,
    SW_KEY_QWERTY_EN_FR_11,
    SW_KEY_QWERTY_EN_FR_12,
    SW_KEY_QWERTY_EN_FR_13,
    SW_KEY_QWERTY_EN_FR_14,
    SW_KEY_QWERTY_EN_FR_15,
    SW_KEY_QWERTY_EN_FR_16,
    SW_KEY_QWERTY_EN_FR_17,
    SW_KEY_QWERTY_EN_FR_18,
    SW_KEY_QWERTY_EN_FR_19,
    SW_KEY_QWERTY_EN_FR_20,
    SW_KEY_QWERTY_EN_FR_21,
    SW_KEY_QWERTY_EN_FR_22,
    SW_KEY_QWERTY_EN_FR_23,
    SW_KEY_QWERTY_EN_FR_24,
    SW_KEY_QWERTY_EN_FR_25,
    SW_KEY_QWERTY_EN_FR_26,
    SW_KEY_QWERTY_EN_FR_27,
    SW_KEY_QWERTY_EN_FR_28,
    SW_KEY_QWERTY_EN_FR_29,
    SW_KEY_QWERTY_EN_FR_30,
    SW_KEY_QWERTY_EN_FR_31,
    SW_KEY_QWERTY_EN_FR_32,
    SW_KEY_QWERTY_EN_FR_33,
    SW_KEY_QWERTY_EN_FR_34,
    SW_KEY_QWERTY_EN_FR_35,
    SW_KEY_QWERTY_EN_FR_36,
    SW_KEY_QWERTY_EN_FR_37,
    SW_KEY_QWERTY_EN_FR_38,
    SW_KEY_QWERTY_EN_FR_END,
    
    /**
     * EL runs only from 00 to 36, so it has 37 keys, ordinals 267 to 303, and EL_END is 304. Code
     * that assumes 39 keys per layout would run into the next block.
     */
    SW_KEY_QWERTY_EL_00,
    SW_KEY_QWERTY_EL_01,
    SW_KEY_QWERTY_EL_02,
    SW_KEY_QWERTY_EL_03,
    SW_KEY_QWERTY_EL_04,
    SW_KEY_QWERTY_EL_05,
    SW_KEY_QWERTY_EL_06,
    SW_KEY_QWERTY_EL_07,
    SW_KEY_QWERTY_EL_08,
    SW_KEY_QWERTY_EL_09,
    SW_KEY_QWERTY_EL_10,
    SW_KEY_QWERTY_EL_11,
    SW_KEY_QWERTY_EL_12,
    SW_KEY_QWERTY_EL_13,
    SW_KEY_QWERTY_EL_14,
    SW_KEY_QWERTY_EL_15,
    SW_KEY_QWERTY_EL_16,
    SW_KEY_QWERTY_EL_17,
    SW_KEY_QWERTY_EL_18,
    SW_KEY_QWERTY_EL_19,
    SW_KEY_QWERTY_EL_20,
    SW_KEY_QWERTY_EL_21,
    SW_KEY_QWERTY_EL_22,
    SW_KEY_QWERTY_EL_23,
    SW_KEY_QWERTY_EL_24,
    SW_KEY_QWERTY_EL_25,
    SW_KEY_QWERTY_EL_26,
    SW_KEY_QWERTY_EL_27,
    SW_KEY_QWERTY_EL_28,
    SW_KEY_QWERTY_EL_29,
    SW_KEY_QWERTY_EL_30,
    SW_KEY_QWERTY_EL_31,
    SW_KEY_QWERTY_EL_32,
    SW_KEY_QWERTY_EL_33,
    SW_KEY_QWERTY_EL_34,
    SW_KEY_QWERTY_EL_35,
    SW_KEY_QWERTY_EL_36,
    SW_KEY_QWERTY_EL_END,
    
    
    /**
     * IW keys take ordinals 305 to 343 and IW_END is 344.
     */
    SW_KEY_QWERTY_IW_00,
    SW_KEY_QWERTY_IW_01,
    SW_KEY_QWERTY_IW_02,
    SW_KEY_QWERTY_IW_03,
    SW_KEY_QWERTY_IW_04,
    SW_KEY_QWERTY_IW_05,
    SW_KEY_QWERTY_IW_06,
    SW_KEY_QWERTY_IW_07,
    SW_KEY_QWERTY_IW_08,
    SW_KEY_QWERTY_IW_09,
    SW_KEY_QWERTY_IW_10,
    SW_KEY_QWERTY_IW_11,
    SW_KEY_QWERTY_IW_12,
    SW_KEY_QWERTY_IW_13,
    SW_KEY_QWERTY_IW_14,
    SW_KEY_QWERTY_IW_15,
    SW_KEY_QWERTY_IW_16,
    SW_KEY_QWERTY_IW_17,
    SW_KEY_QWERTY_IW_18,
    SW_KEY_QWERTY_IW_19,
    SW_KEY_QWERTY_IW_20,
    SW_KEY_QWERTY_IW_21,
    SW_KEY_QWERTY_IW_22,
    SW_KEY_QWERTY_IW_23,
    SW_KEY_QWERTY_IW_24,
    SW_KEY_QWERTY_IW_25,
    SW_KEY_QWERTY_IW_26,
    SW_KEY_QWERTY_IW_27,
    SW_KEY_QWERTY_IW_28,
    SW_KEY_QWERTY_IW_29,
    SW_KEY_QWERTY_IW_30,
    SW_KEY_QWERTY_IW_31,
    SW_KEY_QWERTY_IW_32,
    SW_KEY_QWERTY_IW_33,
    SW_KEY_QWERTY_IW_34,
    SW_KEY_QWERTY_IW_35,
    SW_KEY_QWERTY_IW_36,
    SW_KEY_QWERTY_IW_37,
    SW_KEY_QWERTY_IW_38,
    SW_KEY_QWERTY_IW_END,
    
    
    /**
     * RU runs from 00 to 42, 43 keys at ordinals 345 to 387, and RU_END is 388.
     */
    SW_KEY_QWERTY_RU_00,
    SW_KEY_QWERTY_RU_01,
    SW_KEY_QWERTY_RU_02,
    SW_KEY_QWERTY_RU_03,
    SW_KEY_QWERTY_RU_04,
    SW_KEY_QWERTY_RU_05,
    SW_KEY_QWERTY_RU_06,
    SW_KEY_QWERTY_RU_07,
    SW_KEY_QWERTY_RU_08,
    SW_KEY_QWERTY_RU_09,
    SW_KEY_QWERTY_RU_10,
    SW_KEY_QWERTY_RU_11,
    SW_KEY_QWERTY_RU_12,
    SW_KEY_QWERTY_RU_13,
    SW_KEY_QWERTY_RU_14,
    SW_KEY_QWERTY_RU_15,
    SW_KEY_QWERTY_RU_16,
    SW_KEY_QWERTY_RU_17,
    SW_KEY_QWERTY_RU_18,
    SW_KEY_QWERTY_RU_19,
    SW_KEY_QWERTY_RU_20,
    SW_KEY_QWERTY_RU_21,
    SW_KEY_QWERTY_RU_22,
    SW_KEY_QWERTY_RU_23,
    SW_KEY_QWERTY_RU_24,
    SW_KEY_QWERTY_RU_25,
    SW_KEY_QWERTY_RU_26,
    SW_KEY_QWERTY_RU_27,
    SW_KEY_QWERTY_RU_28,
    SW_KEY_QWERTY_RU_29,
    SW_KEY_QWERTY_RU_30,
    SW_KEY_QWERTY_RU_31,
    SW_KEY_QWERTY_RU_32,
    SW_KEY_QWERTY_RU_33,
    SW_KEY_QWERTY_RU_34,
    SW_KEY_QWERTY_RU_35,
    SW_KEY_QWERTY_RU_36,
    SW_KEY_QWERTY_RU_37,
    SW_KEY_QWERTY_RU_38,
    SW_KEY_QWERTY_RU_39,
    SW_KEY_QWERTY_RU_40,
    SW_KEY_QWERTY_RU_41,
    SW_KEY_QWERTY_RU_42,
    SW_KEY_QWERTY_RU_END,
    
    
    /**
     * UK keys 00 to 42 take ordinals 389 to 431.
     */
    SW_KEY_QWERTY_UK_00,
    SW_KEY_QWERTY_UK_01,
    SW_KEY_QWERTY_UK_02,
    SW_KEY_QWERTY_UK_03,
    SW_KEY_QWERTY_UK_04,
    SW_KEY_QWERTY_UK_05,
    SW_KEY_QWERTY_UK_06,
    SW_KEY_QWERTY_UK_07,
    SW_KEY_QWERTY_UK_08,
    SW_KEY_QWERTY_UK_09,
    SW_KEY_QWERTY_UK_10,
    SW_KEY_QWERTY_UK_11,
    SW_KEY_QWERTY_UK_12,
    SW_KEY_QWERTY_UK_13,
    SW_KEY_QWERTY_UK_14,
    SW_KEY_QWERTY_UK_15,
    SW_KEY_QWERTY_UK_16,
    SW_KEY_QWERTY_UK_17,
    SW_KEY_QWERTY_UK_18,
    SW_KEY_QWERTY_UK_19,
    SW_KEY_QWERTY_UK_20,
    SW_KEY_QWERTY_UK_21,
    SW_KEY_QWERTY_UK_22,
    SW_KEY_QWERTY_UK_23,
    SW_KEY_QWERTY_UK_24,
    SW_KEY_QWERTY_UK_25,
    SW_KEY_QWERTY_UK_26,
    SW_KEY_QWERTY_UK_27,
    SW_KEY_QWERTY_UK_28,
    SW_KEY_QWERTY_UK_29,
    SW_KEY_QWERTY_UK_30,
    SW_KEY_QWERTY_UK_31,
    SW_KEY_QWERTY_UK_32,
    SW_KEY_QWERTY_UK_33,
    SW_KEY_QWERTY_UK_34,
    SW_KEY_QWERTY_UK_35,
    SW_KEY_QWERTY_UK_36,
    SW_KEY_QWERTY_UK_37,
    SW_KEY_QWERTY_UK_38,
    SW_KEY_QWERTY_UK_39,
    SW_KEY_QWERTY_UK_40,
    SW_KEY_QWERTY_UK_41,
    SW_KEY_QWERTY_UK_42,
    /**
     * UK_END is the last constant at ordinal 432, so values().length is 433.
     */
    SW_KEY_QWERTY_UK_END
    
    ;
    /**
     * Non-final and initialised to 0, so any reader sees whatever was last assigned to it.
     */
    public static int PLUS_INDEX = 0;
    /**
     * Returns the constant whose ordinal equals index. For example, getKey(12) is SW_KEY_PLUS.
     * Unlike values()[index], a negative or too-large index gives null rather than an exception,
     * so callers must handle null.
     */
    public static SmartKeyIndex getKey(int index){
        int count = 0;
        // count is compared before it is incremented, so the first constant is matched against 0.
        // values() builds a new array on every call, and the scan takes up to 433 steps.
        for(SmartKeyIndex key:SmartKeyIndex.values()){
            if(count++ == index) return key;
        }
        // Reached only when no ordinal matched, that is, when index is below 0 or above 432.
        return null;
    }
    
    /**
     * Returns 52, the ordinal of HW_KEY_A_Espresso, not HW_KEY_A (25). Adding a letter offset from
     * 0 to 25 to this value stays inside the block and ends at HW_KEY_Z_Espresso (77).
     */
    public static int getDeviceHWkeyAOrdinal(){
        
        return HW_KEY_A_Espresso.ordinal();
    }
    
}
