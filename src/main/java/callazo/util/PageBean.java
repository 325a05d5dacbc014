/*
 * Holds paging state for a query result and positions a scrollable ResultSet at the start of a
 * requested page. The constructor counts rows by jumping to the last row and derives the page
 * count. It then clamps the requested page and moves the cursor so that next() reads that page's
 * first row.
 */
package callazo.util;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class PageBean 
{
	 
	private int curPage=0;  //当前页数

	private int maxPage=0;  //总页数

    private int maxRowCount=0; //总记录数
    
    private int rowsPerPage=0; 

    private Map dataMap=null;  //单行数据
    
    private List dataList=null; //多行数据结果集
    
	public PageBean(){}
 
	public PageBean(int pageNum, int rowsNum, ResultSet rs) {

		int ret=0;
		try {
			rs.last();
			ret = rs.getRow();
			rs.beforeFirst();
			this.maxRowCount=ret;
			
			// rowsPerPage must be set before setMaxPage, which divides by it; zero rows per page
			// throws ArithmeticException.
			this.rowsPerPage=rowsNum;
			
			//maxpage
			this.setMaxPage(ret);

			//curpage
			if (pageNum > this.maxPage)
				pageNum = this.maxPage;
			else if(pageNum < 1)
				pageNum = 1;
			this.curPage=pageNum;

			//绝对位置跳到具体页
			int startNum = (pageNum-1)*rowsNum;
			// With 25 rows at 10 per page, a request for page 5 clamps to page 3; absolute(20)
			// puts the cursor on row 20, so next() reads row 21. For page 1 the cursor stays
			// before the first row.
			if (startNum > 0)	rs.absolute(startNum);

		}catch(SQLException e){
			e.printStackTrace();
			throw new RuntimeException(e);
		}
 	}

	public void setRowsPerPage(int rows){
		this.rowsPerPage = rows;
	}
	
 	public int getRowsPerPage(){
		return this.rowsPerPage;
	}

	public void setCurPage(int page){
		this.curPage = page;
	}

	public int getCurPage(){
		return this.curPage;
	}

    //设置总页数
    public void setMaxPage(int rowCount){
		if(rowCount%rowsPerPage==0){
			this.maxPage=rowCount/rowsPerPage;
		}else{
			this.maxPage=rowCount/rowsPerPage+1;
		}
 	}
	
 	public int getMaxPage(){
		return this.maxPage;
	}

	public void setMaxRowCount(int rows){
		this.maxRowCount = rows;
	}

	public int getMaxRowCount(){
		return this.maxRowCount;
	}

    public Map getDateMap() {
        return dataMap;
    }

    public void setDateMap(Map map) {
        dataMap = map;
    }

    public List getDataList()
    {
      return dataList;
    }

    public void setDataList(List dataList)
    {
      this.dataList = dataList;
    }
}
