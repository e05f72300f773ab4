/*
 * Jackson binding of a single int read from the key "age", with unknown keys ignored.
 */
package mobi.syderel.sportvisor.data.json_mapping.dicts.skiing;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Age offered by the skiing ratings filter.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonSkiingAge {

    /**
     * A missing key leaves 0.
     */
    @JsonProperty("age")
    int age;

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }
}
