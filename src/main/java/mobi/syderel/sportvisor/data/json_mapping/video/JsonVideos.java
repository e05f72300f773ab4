/*
 * A concrete list type of JsonVideo elements for mapping a JSON array.
 */
package mobi.syderel.sportvisor.data.json_mapping.video;

import java.util.ArrayList;

public class JsonVideos extends ArrayList<JsonVideo>{

    private static final long serialVersionUID = -9093364305141372160L;
}
