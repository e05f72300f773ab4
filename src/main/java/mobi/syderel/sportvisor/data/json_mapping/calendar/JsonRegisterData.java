/*
 * Holds a JsonRegisterItems list under the bean property data; the no-argument constructor allows
 * creating it empty and filling it through setData.
 */
package mobi.syderel.sportvisor.data.json_mapping.calendar;

public class JsonRegisterData {
	JsonRegisterItems data;

	public JsonRegisterData(JsonRegisterItems data) {
		super();
		this.data = data;
	}

	public JsonRegisterData() {
		super();
	}

	public JsonRegisterItems getData() {
		return data;
	}

	public void setData(JsonRegisterItems data) {
		this.data = data;
	}
	
}
