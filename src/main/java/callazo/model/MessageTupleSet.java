/*
 * Defines a tuple set with a fixed ten-column schema for recording messages from executables, plus
 * a static factory that fills one tuple per message. The schema is one static instance, built once
 * in the static initializer and shared by every MessageTupleSet and every tuple from
 * createMsgTuple. Message IDs come from a process-wide counter advanced by getID.
 */
package callazo.model;

import java.util.Calendar;

import callazo.controller.IExecutable;
import callazo.data.ColumnDef;
import callazo.data.ISystemSchema;
import callazo.data.Schema;
import callazo.data.Tuple;
import callazo.data.TupleImpl;
import callazo.data.TupleSetImpl;

/**
 * Message TupleSet which is used to store the actions' messages.
 */
public class MessageTupleSet extends TupleSetImpl {
	
	/**
	 * last issued message tuple ID
	 */
	public static int id = 0;
	
	/**
	 * the schema for MessageTupleSet.
	 */
	public static final Schema s_MsgSchema = new Schema(ISystemSchema.GLOBAL_MESSAGETUPLESET);
	
	/**
	 * Tuple ID column name
	 */
	public static final String ID_COLUMN = "ID";
	
	public static final String USERID = "用户名";
	
	public static final String TIME = "时间";
	
	public static final String EXEUTABLE_TYPE = "执行程序类型";
	
	public static final String EXEUTABLE_CLASS = "执行程序名称";
	
	public static final String STATUS = "状态";
	
	public static final String LEVEL = "严重程度";
	
	public static final String MESSAGE = "消息";
	
	public static final String EXCEPTION = "异常描述";
	
	public static final String MESSAGETUPLESET = "消息描述表";
	
		static {
			ColumnDef cd1 = new ColumnDef(ID_COLUMN, ColumnDef.STRING, true);
			
			ColumnDef cd2 = new ColumnDef(USERID, ColumnDef.STRING, false);
			
			ColumnDef cd3 = new ColumnDef(TIME, ColumnDef.DATE, false);
			
			ColumnDef cd4 = new ColumnDef(EXEUTABLE_TYPE, ColumnDef.STRING, false);
			
			ColumnDef cd5 = new ColumnDef(EXEUTABLE_CLASS, ColumnDef.STRING, false);
			
			ColumnDef cd6 = new ColumnDef(STATUS, ColumnDef.STRING, false);
			
			ColumnDef cd7 = new ColumnDef(LEVEL, ColumnDef.STRING, false);
			
			ColumnDef cd8 = new ColumnDef(MESSAGE, ColumnDef.STRING, false);
			
			ColumnDef cd9 = new ColumnDef(EXCEPTION, ColumnDef.THROWABLE, false);
			
			ColumnDef cd10 = new ColumnDef(MESSAGETUPLESET, ColumnDef.STRING, false);
			
			// Columns are added in this order, so ID is the first column and the tuple set
			// reference is the last; only the ID column is created with the third ColumnDef
			// argument set to true.
			s_MsgSchema.addColumnDef(cd1);
			s_MsgSchema.addColumnDef(cd2);
			s_MsgSchema.addColumnDef(cd3);
			s_MsgSchema.addColumnDef(cd4);
			s_MsgSchema.addColumnDef(cd5);
			s_MsgSchema.addColumnDef(cd6);
			s_MsgSchema.addColumnDef(cd7);
			s_MsgSchema.addColumnDef(cd8);
			s_MsgSchema.addColumnDef(cd9);
			s_MsgSchema.addColumnDef(cd10);
		}
		
		public MessageTupleSet() {
			super(s_MsgSchema);
		}
		
		
		/**
		 * Builds a tuple from the caller's context and executable; both are dereferenced, so null
		 * for either throws NullPointerException. The tuple is not added to msgTS: msgTS is only
		 * stored as the value of the last column.
		 */
		public static Tuple createMsgTuple(AppContext context, IExecutable exeb,
				String status, String level, String msg, Throwable throwable,
				MessageTupleSet msgTS) {
			Tuple t = new TupleImpl(s_MsgSchema);
			// Each call consumes a fresh ID, rendered as a decimal string, so the third message
			// since the class loaded gets "3".
			t.set(ID_COLUMN, new Integer(getID()).toString());
			t.set(USERID, context.getUserID());
			Calendar ced = Calendar.getInstance();
			ced.setTimeInMillis(System.currentTimeMillis());
			t.set(TIME, ced);
			t.set(EXEUTABLE_TYPE, exeb.getType());
			t.set(EXEUTABLE_CLASS, exeb.getClass().getName());
			t.set(STATUS, status);
			t.set(LEVEL, level);
			t.set(MESSAGE, msg);
			t.set(EXCEPTION, throwable);
			t.set(MESSAGETUPLESET, msgTS);
			return t;
		}
		
		/**
		 * Synchronized on the class so concurrent callers never receive the same number; the
		 * counter starts at 0, so the first ID is 1.
		 */
		public synchronized static int getID() {
			id ++;
			return id;
		}
}
