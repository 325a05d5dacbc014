/*
 * Lets a model collect SQLModel entries through addSql, as CommandModel does.
 */
package callazo.model;

public interface ISQLable {
    void addSql(SQLModel sqlText);
}
