// Stand-in for net.gdface.sdk.fse.FeatureSe (not served): a feature search engine.
package net.gdface.sdk.fse;

import java.util.Map;

public interface FeatureSe {
    void addFeature(String featureId, byte[] feature);
    /** ids of the features at or above minSimilarity with their similarity, best first, at most rows */
    Map<String, Double> searchFeatures(byte[] feature, double minSimilarity, int rows);
}
