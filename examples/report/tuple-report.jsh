// Tuple-input report (run by examples/run.sh tuple-report in its working folder): builds the
// input tuple of bean "prod" from the report definition, sets the period, and fills tuple.xls.
import callazo.data.*;
import callazo.excel.ReportRegistry;
import callazo.excel.model.ReportParameterSchemaFactory;
import callazo.excel.processor.ReportManagerTupleImpl;

File reportDef = new File("reportDef.xml");
Schema schema = ReportParameterSchemaFactory.getReportParameterSchema(ReportRegistry.instance().getBeanType(reportDef, "prod"));
Tuple input = new TupleImpl(schema);
input.set("start", new java.math.BigDecimal("20060501"));
input.set("end", new java.math.BigDecimal("20060514"));
new ReportManagerTupleImpl("datasource.xml", "tuple.xls", "tuple_result.xls").doIt(reportDef, new Tuple[] { input });
System.out.println("wrote tuple_result.xls");
/exit
