// Stand-in for the Smaato SOMA SDK's com.smaato.soma.AdDimension (ad service, not rebuilt): the
// banner formats, in dp.
package com.smaato.soma;

public enum AdDimension {
    DEFAULT(320, 50), MEDIUMRECTANGLE(300, 250);

    final int width;
    final int height;

    AdDimension(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
