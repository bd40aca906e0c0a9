/*
 * Stand-in for TensorFlow's Android inference interface, with only the members FilterManager
 * calls. It runs no graph and loads no model: it keeps each fed array by node name, and
 * runInference computes each requested output from the fed picture ("input:0", 3 floats a pixel)
 * and style weights ("style_num:0"). For each pixel, out[c] = sum over k of
 * style[k] * in[(c + k) mod 3]: a channel rotation weighted by the style values.
 */
package org.tensorflow.contrib.android;

import android.content.res.AssetManager;

import java.util.HashMap;
import java.util.Map;

public class TensorFlowInferenceInterface {
    private static final String INPUT_NODE = "input:0";
    private static final String STYLE_NODE = "style_num:0";

    private final Map<String, float[]> nodes = new HashMap<>();

    public void initializeTensorFlow(AssetManager assetManager, String model) {
        nodes.clear();
    }

    public void fillNodeFloat(String node, int[] dims, float[] values) {
        nodes.put(node, values.clone());
    }

    public void runInference(String[] outputNodes) {
        float[] in = nodes.get(INPUT_NODE);
        float[] style = nodes.get(STYLE_NODE);
        for (String node : outputNodes) {
            float[] out = new float[in.length];
            for (int pixel = 0; pixel + 2 < in.length; pixel += 3)
                for (int c = 0; c < 3; c++)
                    for (int k = 0; k < style.length; k++)
                        out[pixel + c] += style[k] * in[pixel + (c + k) % 3];
            nodes.put(node, out);
        }
    }

    public void readNodeFloat(String node, float[] dst) {
        float[] values = nodes.get(node);
        System.arraycopy(values, 0, dst, 0, Math.min(values.length, dst.length));
    }
}
