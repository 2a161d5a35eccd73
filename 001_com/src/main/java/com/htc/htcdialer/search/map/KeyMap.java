/*
 * Translates key codes into one shared index space of 0 to 58, which the name and number tables
 * are indexed by. Software keys keep their own code as their index (0 to 14). Hardware keys are
 * mapped through HW_KEY_TO_IDX to 15 to 58, and the Espresso and ChaCha letter ranges are shifted
 * onto the hardware letter codes before the lookup. Any code that matches no branch of getKeyIndex
 * comes back as IDX_HW_KEY_END, which is one past the last valid index and also the length of the
 * tables built from these indices.
 */
package com.htc.htcdialer.search.map;

import android.view.KeyCharacterMap;

import com.htc.htcdialer.search.SmartKeyIndex;

import java.util.HashMap;

/**
 * The index constants are chained by + 1, so inserting a key in the middle shifts every later
 * index and the size of every table sized by IDX_HW_KEY_END.
 */
public class KeyMap {
    /*
    * Software key indices: [0, 14]
    * Number [0-9] -> [IDX_SW_KEY_0, IDX_SW_KEY_9]
    * followed by STAR, POUND, PLUS, STAR_P and STAR_W
    */
   public final static int IDX_SW_KEY_0 = 0
   ,  IDX_SW_KEY_1 = 1
   ,  IDX_SW_KEY_2 = 2
   ,  IDX_SW_KEY_3 = 3
   ,  IDX_SW_KEY_4 = 4
   ,  IDX_SW_KEY_5 = 5
   ,  IDX_SW_KEY_6 = 6
   ,  IDX_SW_KEY_7 = 7
   ,  IDX_SW_KEY_8 = 8
   ,  IDX_SW_KEY_9 = 9

   ,  IDX_SW_KEY_STAR = 10
   ,  IDX_SW_KEY_POUND = 11
   ,  IDX_SW_KEY_PLUS = 12
   ,  IDX_SW_KEY_STAR_P = 13
   ,  IDX_SW_KEY_STAR_W = 14;

    /*
    * Hardware key indices, following the software keys:
    * Number [0-9] -> [15, 24]
    * Letter [A-Z] -> [25, 50]
    * followed by symbol and function keys
    */
   public final static int IDX_HW_KEY_0 = IDX_SW_KEY_STAR_W + 1 // = 15
   ,  IDX_HW_KEY_1 = IDX_HW_KEY_0 + 1
   ,  IDX_HW_KEY_2 = IDX_HW_KEY_1 + 1
   ,  IDX_HW_KEY_3 = IDX_HW_KEY_2 + 1
   ,  IDX_HW_KEY_4 = IDX_HW_KEY_3 + 1
   ,  IDX_HW_KEY_5 = IDX_HW_KEY_4 + 1
   ,  IDX_HW_KEY_6 = IDX_HW_KEY_5 + 1
   ,  IDX_HW_KEY_7 = IDX_HW_KEY_6 + 1
   ,  IDX_HW_KEY_8 = IDX_HW_KEY_7 + 1
   ,  IDX_HW_KEY_9 = IDX_HW_KEY_8 + 1 // = 24
   
   ,  IDX_HW_KEY_A = IDX_HW_KEY_9 + 1 // = 25
   ,  IDX_HW_KEY_B = IDX_HW_KEY_A + 1
   ,  IDX_HW_KEY_C = IDX_HW_KEY_B + 1
   ,  IDX_HW_KEY_D = IDX_HW_KEY_C + 1
   ,  IDX_HW_KEY_E = IDX_HW_KEY_D + 1
   ,  IDX_HW_KEY_F = IDX_HW_KEY_E + 1
   ,  IDX_HW_KEY_G = IDX_HW_KEY_F + 1
   ,  IDX_HW_KEY_H = IDX_HW_KEY_G + 1
   ,  IDX_HW_KEY_I = IDX_HW_KEY_H + 1
   ,  IDX_HW_KEY_J = IDX_HW_KEY_I + 1
   ,  IDX_HW_KEY_K = IDX_HW_KEY_J + 1
   ,  IDX_HW_KEY_L = IDX_HW_KEY_K + 1
   ,  IDX_HW_KEY_M = IDX_HW_KEY_L + 1
   ,  IDX_HW_KEY_N = IDX_HW_KEY_M + 1
   ,  IDX_HW_KEY_O = IDX_HW_KEY_N + 1
   ,  IDX_HW_KEY_P = IDX_HW_KEY_O + 1
   ,  IDX_HW_KEY_Q = IDX_HW_KEY_P + 1
   ,  IDX_HW_KEY_R = IDX_HW_KEY_Q + 1
   ,  IDX_HW_KEY_S = IDX_HW_KEY_R + 1
   ,  IDX_HW_KEY_T = IDX_HW_KEY_S + 1
   ,  IDX_HW_KEY_U = IDX_HW_KEY_T + 1
   ,  IDX_HW_KEY_V = IDX_HW_KEY_U + 1
   ,  IDX_HW_KEY_W = IDX_HW_KEY_V + 1
   ,  IDX_HW_KEY_X = IDX_HW_KEY_W + 1
   ,  IDX_HW_KEY_Y = IDX_HW_KEY_X + 1
   ,  IDX_HW_KEY_Z = IDX_HW_KEY_Y + 1
   
   ,  IDX_HW_KEY_AT = IDX_HW_KEY_Z + 1 // = 51
   ,  IDX_HW_KEY_STAR = IDX_HW_KEY_AT + 1 // = 52
   ,  IDX_HW_KEY_POUND = IDX_HW_KEY_STAR + 1 // = 53
   ,  IDX_HW_KEY_PLUS = IDX_HW_KEY_POUND + 1 // = 54
   ,  IDX_HW_KEY_COMMA = IDX_HW_KEY_PLUS + 1 // = 55
   ,  IDX_HW_KEY_TAB = IDX_HW_KEY_COMMA + 1 // = 56
   ,  IDX_HW_KEY_SYM = IDX_HW_KEY_TAB + 1 // = 57
   ,  IDX_HW_KEY_FUNC_1 = IDX_HW_KEY_SYM + 1 // = 58
   ,  IDX_HW_KEY_END = IDX_HW_KEY_FUNC_1 + 1; // = 59
    
    /**
     * Loaded once, during class initialization, for the built-in keyboard.
     */
    public final static KeyCharacterMap HW_KEY_MAP = KeyCharacterMap.load(KeyCharacterMap.BUILT_IN_KEYBOARD);

    /**
     * Maps Android key codes to hardware key indices. It holds only the entries put in the static
     * block below, which are digits, letters and a few symbols, and it has no entry for
     * IDX_HW_KEY_FUNC_1.
     */
    public final static HashMap<Integer, Integer> HW_KEY_TO_IDX = new HashMap<Integer, Integer>();

    static {
        /*
        * Android hardware key codes -> hardware key indices
        */
        
        HW_KEY_TO_IDX.put( 7 /* Number_0 */, IDX_HW_KEY_0 );
        HW_KEY_TO_IDX.put( 8 /* Number_1 */, IDX_HW_KEY_1 );
        HW_KEY_TO_IDX.put( 9 /* Number_2 */, IDX_HW_KEY_2 );
        HW_KEY_TO_IDX.put( 10 /* Number_3 */, IDX_HW_KEY_3 );
        HW_KEY_TO_IDX.put( 11 /* Number_4 */, IDX_HW_KEY_4 );
        HW_KEY_TO_IDX.put( 12 /* Number_5 */, IDX_HW_KEY_5 );
        HW_KEY_TO_IDX.put( 13 /* Number_6 */, IDX_HW_KEY_6 );
        HW_KEY_TO_IDX.put( 14 /* Number_7 */, IDX_HW_KEY_7 );
        HW_KEY_TO_IDX.put( 15 /* Number_8 */, IDX_HW_KEY_8 );
        HW_KEY_TO_IDX.put( 16 /* Number_9 */, IDX_HW_KEY_9 );
        
        // Letter codes 29 to 54 are contiguous and map in order to 25 to 50, so a code c in that
        // range gives c − 4, and 29 gives 25. The shifted branches of getKeyIndex depend on
        // landing inside this range.
        HW_KEY_TO_IDX.put( 29 /* A */, IDX_HW_KEY_A );
        HW_KEY_TO_IDX.put( 30 /* B */, IDX_HW_KEY_B );
        HW_KEY_TO_IDX.put( 31 /* C */, IDX_HW_KEY_C );
        HW_KEY_TO_IDX.put( 32 /* D */, IDX_HW_KEY_D );
        HW_KEY_TO_IDX.put( 33 /* E */, IDX_HW_KEY_E );
        HW_KEY_TO_IDX.put( 34 /* F */, IDX_HW_KEY_F );
        HW_KEY_TO_IDX.put( 35 /* G */, IDX_HW_KEY_G );
        HW_KEY_TO_IDX.put( 36 /* H */, IDX_HW_KEY_H );
        HW_KEY_TO_IDX.put( 37 /* I */, IDX_HW_KEY_I );
        HW_KEY_TO_IDX.put( 38 /* J */, IDX_HW_KEY_J );
        HW_KEY_TO_IDX.put( 39 /* K */, IDX_HW_KEY_K );
        HW_KEY_TO_IDX.put( 40 /* L */, IDX_HW_KEY_L );
        HW_KEY_TO_IDX.put( 41 /* M */, IDX_HW_KEY_M );
        HW_KEY_TO_IDX.put( 42 /* N */, IDX_HW_KEY_N );
        HW_KEY_TO_IDX.put( 43 /* O */, IDX_HW_KEY_O );
        HW_KEY_TO_IDX.put( 44 /* P */, IDX_HW_KEY_P );
        HW_KEY_TO_IDX.put( 45 /* Q */, IDX_HW_KEY_Q );
        HW_KEY_TO_IDX.put( 46 /* R */, IDX_HW_KEY_R );
        HW_KEY_TO_IDX.put( 47 /* S */, IDX_HW_KEY_S );
        HW_KEY_TO_IDX.put( 48 /* T */, IDX_HW_KEY_T );
        HW_KEY_TO_IDX.put( 49 /* U */, IDX_HW_KEY_U );
        HW_KEY_TO_IDX.put( 50 /* V */, IDX_HW_KEY_V );
        HW_KEY_TO_IDX.put( 51 /* W */, IDX_HW_KEY_W );
        HW_KEY_TO_IDX.put( 52 /* X */, IDX_HW_KEY_X );
        HW_KEY_TO_IDX.put( 53 /* Y */, IDX_HW_KEY_Y );
        HW_KEY_TO_IDX.put( 54 /* Z */, IDX_HW_KEY_Z );
        
        // Symbol codes are scattered, so each needs its own entry; FUNC_1 is reached only through
        // the ChaCha branch of getKeyIndex.
        HW_KEY_TO_IDX.put( 77 /* @ */, IDX_HW_KEY_AT );
        HW_KEY_TO_IDX.put( 17 /* * */, IDX_HW_KEY_STAR );
        HW_KEY_TO_IDX.put( 18 /* # */, IDX_HW_KEY_POUND );
        HW_KEY_TO_IDX.put( 81 /* + */, IDX_HW_KEY_PLUS );
        HW_KEY_TO_IDX.put( 55 /* , */, IDX_HW_KEY_COMMA );
        HW_KEY_TO_IDX.put( 61 /* Tab */, IDX_HW_KEY_TAB );
        HW_KEY_TO_IDX.put( 63 /* Sym */, IDX_HW_KEY_SYM );
        
    }
    
    /**
     * Tests the ranges in order and the first match wins. For software keys the code is returned
     * unchanged, so the SW_KEY ordinals must equal the indices 0 to 14.
     */
    public static int getKeyIndex( final int keyCode ) {
        // Default for unmatched codes. It equals the length of the NameMap and NumberMap tables,
        // so it is not a valid index into them.
        int nIndex = IDX_HW_KEY_END;
        if ( SmartKeyIndex.SW_KEY_0.ordinal() <= keyCode &&
             keyCode <= SmartKeyIndex.SW_KEY_STAR_W.ordinal() ) {
            /*
            * For software keys: keyCode should be one of key-index
            */
            nIndex = keyCode;
        } else if ( SmartKeyIndex.HW_KEY_0.ordinal() <= keyCode &&
                    keyCode <= SmartKeyIndex.HW_KEY_Z.ordinal() ) {
            /*
            * Hardware key codes looked up directly
            */
            nIndex = HW_KEY_TO_IDX.get(keyCode);
        } else if ( SmartKeyIndex.HW_KEY_A_Espresso.ordinal() <= keyCode && 
                    keyCode <= SmartKeyIndex.HW_KEY_Z_Espresso.ordinal() ) {
            /*
            * For Espresso keyboard: shifted onto the hardware letter key codes
            */
            int nHwKeyCode = keyCode - 27;
            // The shifted code must be a key of HW_KEY_TO_IDX, that is a letter code from 29 to
            // 54. get returns null for an absent key, and unboxing null into the int nIndex throws
            // NullPointerException.
            nIndex = HW_KEY_TO_IDX.get(nHwKeyCode);
        } else if ( SmartKeyIndex.HW_KEY_A_ChaCha.ordinal() <= keyCode && 
                    keyCode <= SmartKeyIndex.HW_KEY_Z_ChaCha.ordinal() ) {
            /*
            * For ChaCha keyboard: shifted onto the hardware letter key codes
            */
            int nHwKeyCode = keyCode - 53;
            // Same rule with a shift of 53: a code c resolves as c − 53, so when c − 53 is 29 the
            // result is IDX_HW_KEY_A, which is 25.
            nIndex = HW_KEY_TO_IDX.get(nHwKeyCode);
        } else if ( SmartKeyIndex.HW_KEY_COMMA_ChaCha.ordinal() == keyCode ) {
            // The ChaCha comma, FUNC_1 and Tab codes and the AT code are matched one by one and
            // set the index directly, bypassing HW_KEY_TO_IDX.
            nIndex = KeyMap.IDX_HW_KEY_COMMA;
        } else if ( SmartKeyIndex.HW_KEY_FUNC_1_ChaCha.ordinal() == keyCode ) {
            nIndex = KeyMap.IDX_HW_KEY_FUNC_1;
        } else if ( SmartKeyIndex.HW_KEY_TAB_ChaCha.ordinal() == keyCode ) {
            nIndex = KeyMap.IDX_HW_KEY_TAB;
        } else if ( SmartKeyIndex.HW_KEY_AT.ordinal() == keyCode ) {
            nIndex = KeyMap.IDX_HW_KEY_AT;
        }
            
        // The result is in 0 to 59, where 59 (IDX_HW_KEY_END) means no mapping.
        return nIndex;
    }
}
