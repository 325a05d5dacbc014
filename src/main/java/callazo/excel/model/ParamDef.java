package callazo.excel.model;

/**
 * One report parameter: the id that bean inputs refer to, its name and type, and the value that
 * the data processors bind as a JDBC parameter.
 */
public class ParamDef {

	private int id = 0;

	private String name = null;

	private String type = null;

	private Object value = null;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

}
