#!/usr/bin/env bash
# Starts one of the project's mains in a fresh scratch working folder, target/examples/NAME, with
# the example files laid out under the names that main uses. The mains name Windows paths: on
# Linux "d:\download\x.xml" is one file name in the working folder and "E:/a/b" is folder "E:"
# then a/b. Mains that read the example database get it as ./data/callazo (H2, examples/example.sql).
#   bash examples/run.sh callazo.util.CalendarTool
#   bash examples/run.sh groupTest        (ReportManager.groupTest over a folder of templates)
#   bash examples/run.sh tuple-report     (ReportManagerTupleImpl.doIt, examples/report/tuple-report.jsh)
set -euo pipefail
main=${1:?usage: bash examples/run.sh MAIN_CLASS | groupTest | tuple-report}
root=$(cd "$(dirname "$0")/.." && pwd)
ex=$root/examples
(cd "$root" && mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -DincludeScope=runtime)
cp="$root/target/classes:$(cat "$root/target/classpath.txt")"
work=$root/target/examples/${main##*.}
rm -rf "$work"
mkdir -p "$work"
cd "$work"
export LC_ALL=C.UTF-8

database() {
  java -cp "$cp" org.h2.tools.RunScript -url jdbc:h2:./data/callazo -user sa -script "$ex/example.sql"
}
# the report datasource, the 9607 template and its definition under the names ReportManager uses
report_files() {
  database
  cp "$ex/report/datasource.xml" 'd:\download\ReportTemplate\datasource.xml'
  mkdir -p 'e:\test_result'
}
# a folder of templates as ReportTemplateGUITester and groupTest walk it, and the output folders
# that their output names need ("_download_ReportTemplate/..." under the output folder)
template_folder() {
  local dir='d:\download\ReportTemplate/yinchao/shuguan/jiaoyin'
  mkdir -p "$dir" "$1/_download_ReportTemplate/yinchao/shuguan/jiaoyin"
  cp "$ex/report/9607.xls" "$ex/report/9607.xml" "$dir/"
}

case "$main" in
  callazo.controller.ProcessorManager)
    prefix='D:\Development\Framework2.0/source/callazo/controller/test'
    mkdir -p "$prefix"
    cp "$ex"/process/*.xml "$prefix/"
    database
    java -cp "$cp" -Dcallazo.jdbc.url=jdbc:h2:./data/callazo -Dcallazo.jdbc.user=sa "$main"
    echo "== rows left in the database"
    java -cp "$cp" org.h2.tools.Shell -url jdbc:h2:./data/callazo -user sa \
      -sql "select * from jiaoyin order by id; select * from jiaoyin_log order by id, name" ;;
  callazo.model.ProcessModelFactory)
    cp "$ex/process/audit_jiaoyin.xml" 'K:\Demo\config\sample_process.xml'
    java -cp "$cp" "$main" ;;
  callazo.excel.ReportManager)
    report_files
    cp "$ex/report/9607.xls" 'd:\download\ReportTemplate\yinchao\shuguan\jiaoyin\9607.xls'
    cp "$ex/report/9607.xml" 'd:\download\ReportTemplate\yinchao\shuguan\jiaoyin\9607.xml'
    java -cp "$cp" "$main"
    ls -l 'e:\test_result' ;;
  groupTest)
    report_files
    template_folder 'e:\auto_result'
    # a template without its definition fails and leaves its .log beside it
    cp "$ex/report/9607.xls" 'd:\download\ReportTemplate/yinchao/shuguan/jiaoyin/9608.xls'
    echo 'callazo.excel.ReportManager.groupTest(new java.io.File("d:\\download\\ReportTemplate"));' |
      jshell -q --class-path "$cp" -
    find . -name '*.log' -o -path './e:*' -type f ;;
  callazo.excel.ReportTemplateGUITester)
    report_files
    template_folder 'e:\test_result'
    java -cp "$cp" "$main" ;;
  callazo.excel.tools.Swing)
    cp "$ex/report/9607.xml" .
    java -cp "$cp" "$main" ;;
  tuple-report)
    database
    cp "$ex/report/datasource.xml" "$ex/report/reportDef.xml" "$ex/report/tuple.xls" .
    jshell -q --class-path "$cp" "$ex/report/tuple-report.jsh" ;;
  callazo.excel.view.HtmlPrinter)
    mkdir -p d:
    java -cp "$cp" "$main"
    ls -l d:/out.html ;;
  callazo.excel.view.PDFPrinter)
    mkdir -p d:/devel/framework/source/callazo/util
    cp "$root/src/main/resources/callazo/excel/view/page.xls" 'D:\result.xls'
    cp "$ex/web/logo.png" 'd:/devel/framework/source/callazo/util/示例logo.png'
    java -cp "$cp" "$main"
    ls -l d:/out.pdf ;;
  callazo.util.PDFSigner)
    mkdir -p d:/devel/framework/source/callazo/util
    cp "$root/src/main/resources/callazo/excel/view/page.xls" 'D:\result.xls'
    cp "$ex/web/logo.png" 'd:/devel/framework/source/callazo/util/示例logo.png'
    java -cp "$cp" callazo.excel.view.PDFPrinter
    java -cp "$cp" -Dcallazo.keystore.password=KEYSTORE_PASSWORD "$main"
    ls -l d:/out.pdf d:/out_signed.pdf ;;
  callazo.web.print.HtmlToPDFPrinter)
    mkdir -p E:/Result/pdf
    cp "$ex/web/12_3042.htm" E:/Result/pdf/
    java -cp "$cp" "$main"
    ls -l E:/Result/pdf ;;
  callazo.web.print.ExcelToPDFPrinter)
    mkdir -p E:/540TongJiTemplate/Result E:/temp/img
    cp "$root/src/main/resources/callazo/excel/view/page.xls" E:/540TongJiTemplate/Result/CDYCTEST.xls
    cp "$ex/web/logo.gif" E:/temp/img/540logo.GIF
    java -cp "$cp" "$main"
    ls -l E:/540TongJiTemplate/Result ;;
  callazo.qreport.ReportDaoImpl)
    database
    mkdir -p E:/540TongJiTemplate
    cp "$ex/web/cj_scrb.raq" E:/540TongJiTemplate/
    java -cp "$cp" -Djava.naming.factory.initial=org.osjava.sj.SimpleContextFactory \
      -Dorg.osjava.sj.root="$ex/jndi" -Dorg.osjava.sj.jndi.shared=true \
      -Dorg.osjava.sj.delimiter=/ -Dorg.osjava.sj.space=java:comp/env "$main"
    ls -l E:/540TongJiTemplate/result ;;
  *)
    java -cp "$cp" "$main" "${@:2}" ;;
esac
