// Stand-in for the GalleryFinal library (not served by any registry): the shrunk name of GalleryFinal
// that AlbumsActivity reaches its static members through.
package cn.finalteam.galleryfinal;

public class d extends GalleryFinal {
    private d() {
    }
}
