package callazo.data;

import java.io.Serializable;

/**
 * One change record: a change kind (UPDATE, DELETE or INSERT) and the affected row.
 */
public final class TupleSetChangeEntry implements Serializable{
	public static final int UPDATE= 1;
	public static final int DELETE= 2;
	public static final int INSERT= 3;
	
	/**
	 * The value 0 matches none of the three kinds until setChangeType is called.
	 */
	private int iChangeType= 0;
	private Tuple iChangeData= null;
	
	/**
	 * @return Returns the changeData.
	 */
	public Tuple getChangeData() {
		return iChangeData;
	}
	/**
	 * @param changeData The changeData to set.
	 */
	public void setChangeData(Tuple changeData) {
		this.iChangeData = changeData;
	}
	/**
	 * @return Returns the changeType.
	 */
	public int getChangeType() {
		return iChangeType;
	}
	/**
	 * @param changeType The changeType to set.
	 */
	public void setChangeType(int changeType) {
		this.iChangeType = changeType;
	}


}
