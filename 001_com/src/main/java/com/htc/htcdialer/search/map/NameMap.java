/*
 * Builds per-script tables once, at class load, listing for each key index the characters a name
 * may match on that key. Every entry starts with the Basic characters. On software keys it adds
 * the script's own set; on hardware keys only ASCII adds a second set (Accent), and the other
 * scripts keep Basic alone. An entry with no characters is null rather than empty.
 */
package com.htc.htcdialer.search.map;

import com.htc.htcdialer.search.map.name.Accent;
import com.htc.htcdialer.search.map.name.Basic;
import com.htc.htcdialer.search.map.name.Bopomofo;
import com.htc.htcdialer.search.map.name.Greek;
import com.htc.htcdialer.search.map.name.Korean;
import com.htc.htcdialer.search.map.name.Russian;
import com.htc.htcdialer.search.map.name.Thailand;

public class NameMap {

    /**
     * Indexed by KeyMap indices 0 to 58; the index IDX_HW_KEY_END itself lies outside the array.
     */
    public final static char[][] ASCII = new char[KeyMap.IDX_HW_KEY_END][];

    public final static char[][] BOPOMOFO = new char[KeyMap.IDX_HW_KEY_END][];

    public final static char[][] GREEK = new char[KeyMap.IDX_HW_KEY_END][];

    public final static char[][] KOREAN = new char[KeyMap.IDX_HW_KEY_END][];

    public final static char[][] RUSSIAN = new char[KeyMap.IDX_HW_KEY_END][];

    public final static char[][] THAILAND = new char[KeyMap.IDX_HW_KEY_END][];
    
    static {
        int i = 0;
        // One buffer is reused for every entry, so each build starts with setLength(0) to drop the
        // previous key's characters.
        StringBuffer sb = new StringBuffer();
        /*
        * Software keys
        */
        for (i=0; i<KeyMap.IDX_SW_KEY_STAR_W + 1; ++i) {

            // Basic is appended before the script set, so in each array the Basic characters come
            // first and the script ones follow.
            sb.setLength(0);
            if (null != Basic.MAP.get(i)) {
                sb.append(Basic.MAP.get(i));
            }
            if (null != Accent.MAP.get(i)) {
                sb.append(Accent.MAP.get(i));
            }
            // A key with neither Basic nor Accent characters stores null, so readers must treat
            // null as having no characters.
            ASCII[i] = (sb.length() > 0 ? sb.toString().toCharArray() : null);

            sb.setLength(0);
            if (null != Basic.MAP.get(i)) {
                sb.append(Basic.MAP.get(i));
            }
            if (null != Bopomofo.MAP.get(i)) {
                sb.append(Bopomofo.MAP.get(i));
            }
            BOPOMOFO[i] = (sb.length() > 0 ? sb.toString().toCharArray() : null);

            sb.setLength(0);
            if (null != Basic.MAP.get(i)) {
                sb.append(Basic.MAP.get(i));
            }
            if (null != Greek.MAP.get(i)) {
                sb.append(Greek.MAP.get(i));
            }
            GREEK[i] = (sb.length() > 0 ? sb.toString().toCharArray() : null);

            sb.setLength(0);
            if (null != Basic.MAP.get(i)) {
                sb.append(Basic.MAP.get(i));
            }
            if (null != Korean.MAP.get(i)) {
                sb.append(Korean.MAP.get(i));
            }
            KOREAN[i] = (sb.length() > 0 ? sb.toString().toCharArray() : null);

            sb.setLength(0);
            if (null != Basic.MAP.get(i)) {
                sb.append(Basic.MAP.get(i));
            }
            if (null != Russian.MAP.get(i)) {
                sb.append(Russian.MAP.get(i));
            }
            RUSSIAN[i] = (sb.length() > 0 ? sb.toString().toCharArray() : null);

            sb.setLength(0);
            if (null != Basic.MAP.get(i)) {
                sb.append(Basic.MAP.get(i));
            }
            if (null != Thailand.MAP.get(i)) {
                sb.append(Thailand.MAP.get(i));
            }
            THAILAND[i] = (sb.length() > 0 ? sb.toString().toCharArray() : null);
        }
        
        /*
        * KeyChar-Keys
        */
        for (i=KeyMap.IDX_HW_KEY_0; i<KeyMap.IDX_HW_KEY_END; ++i) {

            // From IDX_HW_KEY_0 (15) up to 58 the software range is not touched again, and only
            // ASCII combines Basic with Accent here.
            sb.setLength(0);
            if (null != Basic.MAP.get(i)) {
                sb.append(Basic.MAP.get(i));
            }
            if (null != Accent.MAP.get(i)) {
                sb.append(Accent.MAP.get(i));
            }
            ASCII[i] = (sb.length() > 0 ? sb.toString().toCharArray() : null);

            sb.setLength(0);
            if (null != Basic.MAP.get(i)) {
                sb.append(Basic.MAP.get(i));
            }
            BOPOMOFO[i] = (sb.length() > 0 ? sb.toString().toCharArray() : null);
            // Each table gets its own array from a separate toCharArray call, so changing one
            // table's entry leaves the others unchanged.
            GREEK[i] = (sb.length() > 0 ? sb.toString().toCharArray() : null);
            KOREAN[i] = (sb.length() > 0 ? sb.toString().toCharArray() : null);
            RUSSIAN[i] = (sb.length() > 0 ? sb.toString().toCharArray() : null);
            THAILAND[i] = (sb.length() > 0 ? sb.toString().toCharArray() : null);
        }
    }
    
}
