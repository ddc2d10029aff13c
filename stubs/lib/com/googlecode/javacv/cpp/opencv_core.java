// Stand-in for javacv's com.googlecode.javacv.cpp.opencv_core (native OpenCV): only IplImage, an
// image buffer of width x height x channels elements of the given depth.
package com.googlecode.javacv.cpp;

import java.nio.ByteBuffer;

public class opencv_core {
    public static final int IPL_DEPTH_8U = 8;

    public static class IplImage {
        private final ByteBuffer imageData;

        private IplImage(int size) {
            imageData = ByteBuffer.allocateDirect(size);
        }

        public static IplImage create(int width, int height, int depth, int channels) {
            return new IplImage(width * height * channels * Math.max(depth / 8, 1));
        }

        // Like the native one, each call gives a fresh view of the whole image from position 0.
        public ByteBuffer getByteBuffer() {
            ByteBuffer view = imageData.duplicate();
            view.clear();
            return view;
        }
    }
}
