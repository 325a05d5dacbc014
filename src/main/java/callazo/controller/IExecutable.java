/*
 * Declares what an executable unit exposes: a message set that can be read and replaced, and a
 * type string, with constants naming four unit types and five numbered run states.
 */
package callazo.controller;

import callazo.model.MessageTupleSet;

public interface IExecutable {
    public final static String HANDLER = "HANDLER";
    public final static String TASK = "TASK";
    public final static String PROCESSOR = "PROCESSOR";
    public final static String COMMAND = "COMMAND";
    
    /**
     * State codes run from 0 to 4, and each *_STR constant is the display label for the code
     * declared just above it.
     */
    public final static int STARTED = 0;
    public final static String STARTED_STR = "\u8fd0\u884c\u5f00\u59cb";
    public final static int FAILED = 1;
    public final static String FAILED_STR = "\u8fd0\u884c\u5931\u8d25";
    public final static int COMPLETED = 2;
    public final static String COMPLETED_STR = "\u8fd0\u884c\u5b8c\u6210";
    public final static int CANCELED = 3;
    public final static String CANCELED_STR = "\u8fd0\u884c\u88ab\u7528\u6237\u53d6\u6d88";
    public final static int NON_SUFFICIENT_RIGHT = 4;
    public final static String NON_SUFFICIENT_RIGHT_STR = "\u6ca1\u6709\u8db3\u591f\u7684\u6743\u9650";
    
    public MessageTupleSet getExecuteMessage();
    public void setExecuteMessage(MessageTupleSet mts);
    public String getType();
}
