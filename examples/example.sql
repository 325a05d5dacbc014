-- The example database of the callazo examples and tests (H2).

-- process engine: the action create_jiaoyin and the action audit_jiaoyin that it reaches
CREATE TABLE jiaoyin (id INT PRIMARY KEY, name VARCHAR(100), num INT, workday INT);
CREATE TABLE jiaoyin_log (id INT, name VARCHAR(100));
INSERT INTO jiaoyin VALUES (1, 'Seed A', 10, 20080801), (2, 'Seed B', 30, 20080802);
CREATE ALIAS JIAOYIN_STAT AS $$
java.sql.ResultSet stat(java.sql.Connection conn, int minNum) throws java.sql.SQLException {
    java.sql.PreparedStatement ps = conn.prepareStatement(
        "select count(*) as cnt, sum(num) as total from jiaoyin where num >= ?");
    ps.setInt(1, minNum);
    return ps.executeQuery();
}
$$;

-- Excel reports: work days, production per department and day, quality grades
CREATE TABLE workdays (work_day DECIMAL(10,0));
INSERT INTO workdays VALUES (20060512), (20060513), (20060514), (20060515), (20060516);
CREATE TABLE department (id INT, name VARCHAR(50));
INSERT INTO department VALUES (1, '一车间'), (3, '三车间');
CREATE TABLE production (work_day DECIMAL(10,0), dept_id INT, output DOUBLE, note VARCHAR(100));
INSERT INTO production VALUES
  (20060512, 1, 1.5, '正常'), (20060513, 1, 2.25, '正常'), (20060515, 1, 1.75, '检修后'),
  (20061016, 3, 3.5, '正常'), (20061025, 3, 4.0, '正常'), (20061030, 3, 2.5, '检修');
CREATE TABLE quality (work_day DECIMAL(10,0), grade VARCHAR(10));
INSERT INTO quality VALUES (20060513, 'A'), (20060514, 'B'), (20060520, 'A');
