/*
 * Holds what is needed to request an image: its URL, target width and height, and a rotation flag.
 * The URL-only constructor sets both dimensions to NOT_NEED_SCALE, which the downloader reads as
 * "keep the decoded size". The constructors that take no flag leave it false.
 */
package ru.belsania.plus.utils.images;

public class ImageDescription {
    /**
     * Integer.MAX_VALUE marks a dimension with no target size. The downloader scales only when
     * neither dimension has this value.
     */
    public static int NOT_NEED_SCALE = Integer.MAX_VALUE;

    public ImageDescription(int width, int height, String url) {
        _width = width;
        _height = height;
        _url = url;
        _isRotated = false;
    }

    public ImageDescription(int width, int height, String url, boolean isRotated) {
        _width = width;
        _height = height;
        _url = url;
        _isRotated = isRotated;
    }

    public ImageDescription(String url) {
        _width = NOT_NEED_SCALE;
        _height = NOT_NEED_SCALE;
        _url = url;
        _isRotated = false;
    }

    public int width() {
        return _width;
    }

    public int height() {
        return _height;
    }

    public String url() {
        return _url;
    }

    public boolean isRotated() {
        return _isRotated;
    }

    private int _width;
    private int _height;
    private String _url;
    private boolean _isRotated;
}
