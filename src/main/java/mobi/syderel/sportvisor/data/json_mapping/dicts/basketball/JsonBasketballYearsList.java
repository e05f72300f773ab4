/*
 * An ArrayList subclass that fixes the element type to JsonBasketballYear for typed binding.
 */
package mobi.syderel.sportvisor.data.json_mapping.dicts.basketball;

import java.util.ArrayList;

public class JsonBasketballYearsList extends ArrayList<JsonBasketballYear> {

    private static final long serialVersionUID = -5291579445180967746L;
}
