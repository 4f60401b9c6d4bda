// Stand-in host: reads a flat JSON object of strings, such as a language file.
package standin.host;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads only string values: a number, array, object, true, false or null as a value throws, and
 * the comma between entries is optional, unlike full JSON.
 */
final class Json {
    private Json() {
    }

    static Map<String, String> parseStringMap(String json) {
        Map<String, String> map = new LinkedHashMap<>();
        int[] pos = {skip(json, 0)};
        expect(json, pos, '{');
        while (true) {
            pos[0] = skip(json, pos[0]);
            if (json.charAt(pos[0]) == '}') return map;
            String key = string(json, pos);
            pos[0] = skip(json, pos[0]);
            expect(json, pos, ':');
            pos[0] = skip(json, pos[0]);
            map.put(key, string(json, pos));
            pos[0] = skip(json, pos[0]);
            if (json.charAt(pos[0]) == ',') pos[0]++;
        }
    }

    private static int skip(String s, int i) {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        return i;
    }

    private static void expect(String s, int[] pos, char c) {
        if (s.charAt(pos[0]) != c) throw new IllegalArgumentException("Expected '" + c + "' at " + pos[0]);
        pos[0]++;
    }

    private static String string(String s, int[] pos) {
        expect(s, pos, '"');
        StringBuilder out = new StringBuilder();
        while (true) {
            char c = s.charAt(pos[0]++);
            if (c == '"') return out.toString();
            if (c != '\\') {
                out.append(c);
                continue;
            }
            char e = s.charAt(pos[0]++);
            switch (e) {
                case 'n' -> out.append('\n');
                case 't' -> out.append('\t');
                case 'u' -> {
                    out.append((char) Integer.parseInt(s.substring(pos[0], pos[0] + 4), 16));
                    pos[0] += 4;
                }
                default -> out.append(e);
            }
        }
    }
}
