/*
 * Concrete list type for photo albums, so Jackson can see the element type at runtime.
 */
package mobi.syderel.sportvisor.data.json_mapping.social.photo;

import java.util.ArrayList;

public class JsonPhotoAlbums extends ArrayList<JsonPhotoAlbum> {

    private static final long serialVersionUID = -7811561194260252536L;
}
