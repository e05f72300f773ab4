/*
 * Generic list of result records of one type T, serializable through ArrayList.
 */
package mobi.syderel.sportvisor.data.json_mapping.social.results;

import java.util.ArrayList;

public class JsonPersonalResults<T> extends ArrayList<T> {

    private static final long serialVersionUID = 7855083076464585281L;
}
