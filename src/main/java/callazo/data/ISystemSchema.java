/*
 * Declares one shared string constant for code that implements or references this interface.
 */
package callazo.data;

public interface ISystemSchema
{
    public static final String GLOBAL_MESSAGETUPLESET =  "Global_MessageTupleSet";
}
