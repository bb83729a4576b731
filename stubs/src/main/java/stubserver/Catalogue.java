package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * Reference data of the cloud stand-in: a small vehicle catalogue (brands, series, engine
 * capacities, model years), the community boards, the medals and the words the text check refuses.
 */
final class Catalogue {
    private static final String[][] BRANDS = {
            {"1", "Aurora", "Aurora A3:Sedan:1.5L,2.0L", "Aurora X5:SUV:2.0L,2.5L"},
            {"2", "Borealis", "Borealis City:Hatchback:1.2L,1.5L", "Borealis Trek:SUV:2.0L"},
            {"3", "Cardinal", "Cardinal Eight:Sedan:2.0L,3.0L"},
    };
    private static final String[] BOARDS = {"Road trips", "Dash cam clips", "Car care"};
    // medal groups: type, name, then id:title:kind:threshold per medal
    private static final String[][] MEDALS = {
            {"1", "Creator", "101:First post:feeds:1", "102:Storyteller:feeds:3"},
            {"2", "Community", "201:First reply:replies:1", "202:First like:likes:1"},
    };
    private static final List<String> REFUSED_WORDS = Arrays.asList("spamword", "forbidden");

    private Catalogue() {
    }

    static JSONArray brands() {
        JSONArray list = new JSONArray();
        for (String[] brand : BRANDS) {
            JSONObject b = new JSONObject();
            b.put("id", brand[0]);
            b.put("brand", brand[1]);
            b.put("logoUrl", CloudServer.baseUrl() + "/files/logo-" + brand[0]);
            list.add(b);
        }
        return list;
    }

    private static String[] seriesOf(String vehicleId) {
        if (vehicleId == null) {
            return null;
        }
        String[] ids = vehicleId.split("-");
        for (String[] brand : BRANDS) {
            if (brand[0].equals(ids[0]) && ids.length == 2) {
                int index = Integer.parseInt(ids[1]);
                if (index >= 0 && index + 2 < brand.length) {
                    return brand[index + 2].split(":");
                }
            }
        }
        return null;
    }

    static JSONArray series(String brandId) throws CloudServer.ApiError {
        for (String[] brand : BRANDS) {
            if (brand[0].equals(brandId)) {
                JSONArray list = new JSONArray();
                for (int i = 2; i < brand.length; i++) {
                    String[] s = brand[i].split(":");
                    JSONObject series = new JSONObject();
                    series.put("id", brand[0] + "-" + (i - 2));
                    series.put("carName", s[0]);
                    series.put("brandType", s[1]);
                    list.add(series);
                }
                return list;
            }
        }
        throw new CloudServer.ApiError(CloudServer.BAD_PARAMETER, "no such brand");
    }

    static JSONObject displacement(String vehicleId) throws CloudServer.ApiError {
        String[] series = seriesOf(vehicleId);
        if (series == null) {
            throw new CloudServer.ApiError(CloudServer.BAD_PARAMETER, "no such vehicle");
        }
        JSONObject d = new JSONObject();
        d.put("id", vehicleId);
        d.put("paiLiangs", JSON.toJSONString(series[2].split(",")));
        return d;
    }

    static JSONObject years(String vehicleId, String paiLiang) throws CloudServer.ApiError {
        String[] series = seriesOf(vehicleId);
        if (series == null || paiLiang == null || !Arrays.asList(series[2].split(",")).contains(paiLiang)) {
            throw new CloudServer.ApiError(CloudServer.BAD_PARAMETER, "no such vehicle or capacity");
        }
        // Larger engines of a series came later: one model year per position from 2016.
        int first = 2016 + Arrays.asList(series[2].split(",")).indexOf(paiLiang) * 2;
        String[] years = new String[2026 - first];
        for (int i = 0; i < years.length; i++) {
            years[i] = String.valueOf(first + i);
        }
        JSONObject y = new JSONObject();
        y.put("id", vehicleId + "-" + paiLiang);
        y.put("years", JSON.toJSONString(years));
        return y;
    }

    static JSONArray medals() {
        JSONArray groups = new JSONArray();
        for (String[] group : MEDALS) {
            JSONObject g = new JSONObject();
            g.put("type", Integer.valueOf(group[0]));
            g.put("typeName", group[1]);
            JSONArray medals = new JSONArray();
            for (int i = 2; i < group.length; i++) {
                String[] m = group[i].split(":");
                JSONObject medal = new JSONObject();
                medal.put("id", Long.valueOf(m[0]));
                medal.put("title", m[1]);
                medal.put("desc", m[1]);
                medal.put("iconUrl", CloudServer.baseUrl() + "/files/medal-" + m[0]);
                medal.put("kind", m[2]);
                medal.put("threshold", Integer.valueOf(m[3]));
                medals.add(medal);
            }
            g.put("medals", medals);
            groups.add(g);
        }
        return groups;
    }

    static JSONArray boards() {
        JSONArray list = new JSONArray();
        for (int i = 0; i < BOARDS.length; i++) {
            JSONObject board = new JSONObject();
            board.put("id", i + 1);
            board.put("name", BOARDS[i]);
            list.add(board);
        }
        return list;
    }

    /**
     * The boards a feed is tagged with: a tag is a board id or a board name.
     */
    static JSONArray boardsOf(JSONArray tags) {
        JSONArray list = new JSONArray();
        if (tags == null) {
            return list;
        }
        for (Object tag : tags) {
            String text = String.valueOf(tag);
            for (int i = 0; i < BOARDS.length; i++) {
                if (text.equals(String.valueOf(i + 1)) || text.equalsIgnoreCase(BOARDS[i])) {
                    JSONObject board = new JSONObject();
                    board.put("id", i + 1);
                    board.put("name", BOARDS[i]);
                    list.add(board);
                }
            }
        }
        return list;
    }

    static boolean sensitive(String text) {
        if (text == null) {
            return false;
        }
        String lower = text.toLowerCase();
        for (String word : REFUSED_WORDS) {
            if (lower.contains(word)) {
                return true;
            }
        }
        return false;
    }
}
