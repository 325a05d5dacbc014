/*
 * Records one template row that refers to beans: its template row number, its row number after
 * expansion, how many rows it expands to, and, for each column index, the bean value lists that
 * column's cell refers to.
 */
package callazo.excel.engine;

import java.util.HashMap;
import java.util.Map;

public class BeanGroup {
    /**
     * 扩展后工作表中的行号.
     */
    private int absRowNum = 0;

	/** 原模板中的行号. */
	private int rowNum = 0;
    /**
     * Tuple count of the row's first bean; 0 and 1 both keep the row as a single row.
     */
    private int size = 0;
    private Map colCollections = null;
    
    public Map getColCollections() {
		return colCollections;
	}

	public void setColCollections(Map colCollections) {
		this.colCollections = colCollections;
	}
	
	
	public int getRowNum() {
		return rowNum;
	}

	public void setRowNum(int rowNum) {
		this.rowNum = rowNum;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

    public BeanGroup() {
   	 colCollections = new HashMap();
    }

	public int getAbsRowNum() {
		return absRowNum;
	}

	public void setAbsRowNum(int absRowNum) {
		this.absRowNum = absRowNum;
	}
}
