/*
 * Keeps feature codes by id in a concurrent map held by the single enum constant. A search scores
 * every stored code against the query with FaceApiZyfAndroid.getInstance().compareCode and keeps
 * those at or above minSimilarity. It then sorts them by similarity, highest first, and returns at
 * most rows of them in that order.
 */
package net.sylaren.zyfsdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

import net.gdface.sdk.fse.FeatureSe;

/**
 * 内存中的特征搜索引擎，用 {@link FaceApiZyfAndroid#compareCode(byte[], byte[])} 比对
 */
public enum ZyfFeatureSe implements FeatureSe {
    INSTANCE;
    private final Map<String, byte[]> features = new ConcurrentHashMap<String, byte[]>();

    @Override
    public void addFeature(String featureId, byte[] feature) {
        // An existing id is overwritten; a null id or feature throws NullPointerException, because
        // ConcurrentHashMap allows no nulls.
        features.put(featureId, feature);
    }

    @Override
    public Map<String, Double> searchFeatures(byte[] feature, double minSimilarity, int rows) {
        final Map<String, Double> found = new LinkedHashMap<String, Double>();
        for (Entry<String, byte[]> entry : features.entrySet()) {
            double similarity = FaceApiZyfAndroid.getInstance().compareCode(feature, entry.getValue());
            if (similarity >= minSimilarity) {
                found.put(entry.getKey(), similarity);
            }
        }
        List<String> ids = new ArrayList<String>(found.keySet());
        Collections.sort(ids, new Comparator<String>() {
            @Override
            public int compare(String id1, String id2) {
                // Arguments are swapped for descending order; ties keep the map's unspecified
                // iteration order.
                return Double.compare(found.get(id2), found.get(id1));
            }
        });
        Map<String, Double> result = new LinkedHashMap<String, Double>();
        // A rows value above the match count is capped, 0 gives an empty map, and a negative value
        // makes subList throw.
        for (String id : ids.subList(0, Math.min(rows, ids.size()))) {
            result.put(id, found.get(id));
        }
        return result;
    }
}
