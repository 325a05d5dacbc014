package callazo.data;

/**
 * SchemaProvider 修改所有的SchemaProvider 相关功能
 */
public interface SchemaProvider {
	/**
	 * 返回指定名称的schema
	 * @param tableName
	 * @return
	 */
    public Schema getSchema(String tableName);
}
