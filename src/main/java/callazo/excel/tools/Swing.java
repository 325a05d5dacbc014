/*
 * Swing tool that lets the user pick an XML report definition, lists its beans in a two-column
 * table of checkbox and name, and writes a filter XML fragment into a text area from the checked
 * beans. Beans whose names start with "filter_bean" become databean entries of the fragment and
 * cannot be checked; the names of checked beans are joined with commas inside targetbeans. The
 * table model, built once in init, fills filterBeanNameList and the checked states that reset
 * later reads, and the filter method typed into a dialog goes into the fragment's opening tag.
 */
package callazo.excel.tools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableModel;

import callazo.excel.ReportDefJDomHelper;
import callazo.excel.model.ReportBeanDef;

public class Swing {
    /**
     * Absolute path of the chosen file, set in init before the file is read.
     */
    private String fileName = null;
    /**
     * Names of the filter_bean beans, appended by the ExampleTableModel constructor; a second
     * model built on the same Swing would append them again.
     */
    private List filterBeanNameList = new ArrayList();
    /**
     * Value of the filter_method attribute; it stays "match" unless the dialog returns other text.
     */
    private String method = "match"; 
    public void init(){
        //创建对象－对话框
        JFileChooser chooser = new JFileChooser();    
        //过滤器
        ExampleFileFilter filter = new ExampleFileFilter(this);
    
        chooser.setFileFilter(filter);
        // Cancelling the dialog ends the JVM, since nothing can be shown without a file.
        int returnVal = chooser.showOpenDialog (null);
        if(returnVal == JFileChooser.APPROVE_OPTION) {
          System.out.println("You chose to open this file: " +
          chooser.getSelectedFile().getAbsolutePath());
          fileName = chooser.getSelectedFile().getAbsolutePath();
          
        } else {
          System.exit(0);
        }
        try{
          method = JOptionPane.showInputDialog("重要：选择过滤方式：\n" +
          		"insert: 合集(数据集合中没有filter中的数据就补充，其他不管)\n" +
          		"match:点杀（精确匹配,数据集合中比filter多的减少，比filter少的补充)","match");
          // showInputDialog returns null on cancel, which falls back to "match"; any other text,
          // even an empty one, is used as typed.
          if(method == null){
            method = "match";
          }
          
          FileInputStream fis = new FileInputStream(new File(fileName));
          ReportDefJDomHelper helper;
          // getBeanList is called only after the stream is closed, so it relies on what the
          // constructor has already parsed.
          try {
            helper = new ReportDefJDomHelper(fis);
          } finally {
            fis.close();
          }
          List list = helper.getBeanList();
          ExampleTableModel model = new ExampleTableModel(this,list);
          // The table and both text areas are final so the anonymous listeners below can reach
          // them.
          final JTable table = new JTable(model);
          
          Iterator iter = list.iterator();
          while(iter.hasNext()){
            ReportBeanDef element = (ReportBeanDef) iter.next();
            System.out.println(element.getName());
            
          }
          JFrame frame = new JFrame();
          
 
          JPanel upper = new JPanel();
          upper.setLayout(new BorderLayout());
          JScrollPane pane = new JScrollPane(table);
          pane.setPreferredSize(new Dimension(600,300));
          final JTextArea sql = new JTextArea();
          sql.setAutoscrolls(true);
          sql.setWrapStyleWord(true);
          sql.setLineWrap(true);
          JScrollPane sqlScroll = new JScrollPane(sql);
          sqlScroll.setPreferredSize(new Dimension(300,300));
          
          upper.add(pane,BorderLayout.CENTER);
          upper.add(sqlScroll, BorderLayout.EAST);
          frame.getContentPane().setLayout(new BorderLayout());
          frame.getContentPane().add(upper,BorderLayout.NORTH);        
          
 
          // Holds the generated fragment; the button below only empties it, and the next reset
          // writes it again.
          final JTextArea area = new JTextArea();
          area.setPreferredSize(new Dimension(600,150));
          area.setLineWrap(true);
          JScrollPane areaPane = new JScrollPane(area);
          frame.getContentPane().add(areaPane,BorderLayout.CENTER);
          JButton jb = new JButton("重来");
          jb.setPreferredSize(new Dimension(100,50));
          jb.addActionListener(
              new ActionListener() {
                  public void actionPerformed(ActionEvent e) {
                    area.setText("");
                  }
              }
          );
          frame.getContentPane().add(jb,BorderLayout.SOUTH);
        
          frame.setSize(new Dimension(600,500));
          frame.setLocation(200,100);
          frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
          frame.setVisible(true);
          
          table.addMouseListener(
              new MouseAdapter() {
                  public void mouseClicked(MouseEvent e) {
                    // The selected row is used directly as an index into the model's list, which
                    // matches because rows map one to one onto that list.
                    int row = table.getSelectedRow();
                    ExampleTableModel model = (ExampleTableModel)table.getModel();
                    List list = model.getList();
                    ReportBeanDef rbd = (ReportBeanDef)list.get(row);
                    sql.setText(rbd.getQuery());
                    sql.setBackground(Color.LIGHT_GRAY);
                    int column = table.getSelectedColumn();
                    // Only clicks in the checkbox column rebuild the fragment; clicks on a name
                    // just show that bean's query.
                    if(column == 0){
                      reset(area,model,list);                    
                    }
                  }
              }
          );
          
          // Writes the first fragment from the default checked states before any click.
          reset(area,model,list);
          
          
        }catch(FileNotFoundException e){
          e.printStackTrace();
          JOptionPane.showMessageDialog(null, "文件不存在: " + e.getMessage());
        }catch(Exception e){
          e.printStackTrace();
          JOptionPane.showMessageDialog(null, "无法读取报表定义: " + e);
        }
    }
    
    /**
     * Rebuilds the whole fragment: with method "match", filter bean "filter_bean_a" and checked
     * beans "b" and "c", the text is the filter tag, one databean line for filter_bean_a, then the
     * targetbeans tag holding "b,c", then the closing tags.
     */
    final void reset(JTextArea area,ExampleTableModel model,List list){
          area.setText("");
          area.append(firstHalf(filterBeanNameList));
          Boolean[] bn = model.getCheckedList();
          int howmany = 0;
          // Relies on the checked array and the list having the same length, as both come from the
          // model constructor.
          for(int i=0;i< bn.length;i++){
            Boolean boolean1 = bn[i];
            ReportBeanDef rbd2 = (ReportBeanDef)list.get(i);
            if(boolean1.booleanValue()){
              // A comma goes before every name except the first, so names are joined without a
              // trailing comma.
              if(howmany > 0 )
                area.append(",");
              area.append(rbd2.getName());
              howmany ++;
            }
          }  
          area.append(secondHalf());    
    }
    public static void main(String[] args){
        Swing sw = new Swing();
        sw.init();
    }
    private static class ExampleFileFilter extends FileFilter {
    
    
   
        final Swing swing;
        
        private ExampleFileFilter(Swing swing){
            this.swing = swing;
        }
        /**
         * Accepts directories and any name in which "xml" or "XML" occurs after the first
         * character, e.g. "report.xml" (index 7).
         */
        public boolean accept(File f) {
            if( f.getName().indexOf("xml") > 0 || f.getName().indexOf("XML") > 0|| f.isDirectory())
            return true;
            else return false;
        }
    
        //The description of this filter
        public String getDescription() {
            return "xml";
        }
    }
    /**
     * Table model over a list of ReportBeanDef: column 0 reads the matching entry of checkedList,
     * column 1 the bean name.
     */
    static class ExampleTableModel extends DefaultTableModel {
        private List iList = null;
        private Boolean [] checkedList = null;
        final Swing swing;
        public ExampleTableModel(Swing swing,List li){
            super();
            this.swing  =swing;
            this.iList = li;
            this.checkedList = new Boolean[li.size()];
            for(int i=0;i< this.iList.size();i++){
                ReportBeanDef def = (ReportBeanDef)this.iList.get(i);
                boolean defaultValue = false;
                // Filter beans start unchecked and are recorded on the Swing; another bean starts
                // checked when its query has '>' or '<' after the first character, e.g. "select *
                // from t where d > ?".
                if(!def.getName().startsWith("filter_bean")){
                  System.out.println(def.getQuery());              
                  if(def.getQuery().indexOf(">") > 0 || def.getQuery().indexOf("<") > 0){
                    defaultValue = true;
                  }                
                }else{
                  swing.filterBeanNameList.add(def.getName());
                }
                
                checkedList[i] = new Boolean(defaultValue);
            }
            System.out.println(iList);
        }
        public int getColumnCount(){
            return 2;
        }
        public int getRowCount(){
    
            // Can run while iList is still null, as when the DefaultTableModel constructor runs,
            // so it reports zero rows then.
            if(iList != null){
                return iList.size();
            }else{
                return 0;
            }
        }
        public Object getValueAt(int row,int column){
            ReportBeanDef rbd = (ReportBeanDef)iList.get(row);
            if(column == 0){
                return checkedList[row];
            }else{
                return rbd.getName();
            }
        }
        /**
         * Returning Boolean for column 0 makes JTable draw and edit it as a checkbox.
         */
        public Class getColumnClass(int columnIndex) { 
            if (columnIndex == 0) { 
              return Boolean.class; 
            } else { 
              return String.class; 
            } 
          } 
        /**
         * Only column 0 of non-filter rows changes; edits to filter beans are dropped, so their
         * checkbox stays unchecked.
         */
        public void setValueAt(Object aValue, int row, int column){
            if(column == 0){
                ReportBeanDef rbd2 = (ReportBeanDef)this.iList.get(row);
                if(!rbd2.getName().startsWith("filter_bean")){
                  checkedList[row] = (Boolean)aValue;                
                }
            }
        }
        
        /**
         * Returns the live array, so reset sees checkbox edits without any copy.
         */
        public Boolean[] getCheckedList() {
            return checkedList;
        }
        
        public void setCheckedList(Boolean[] checkedList) {
            this.checkedList = checkedList;
        }
        public List getList() {
            return iList;
        }
        public void setList(List list) {
            iList = list;
        }
    }
    
    /**
     * Opens the filter tag with the chosen method and adds one databean per filter bean, each
     * keyed on work_day, then opens targetbeans with the same key.
     */
    private String firstHalf(List filterBeans){
        StringBuffer sb = new StringBuffer();
        sb.append(" <filter id=\"1\" filter_method=\"");
        sb.append(method + "\" sql_operation=\"outer_join\" type=\"long\">");
        
        for(int i=0;i< filterBeans.size();i++ ){
            sb.append("\n<databean refname=\"");
            String filterBeanName = (String)filterBeans.get(i);
            sb.append(filterBeanName + "\"");
            sb.append(" key_column=\"work_day\"/>");        
            
        }
        sb.append("\n<targetbeans key_column=\"work_day\">");
        return sb.toString();
    }
    /**
     * Closes the targetbeans and filter tags opened by firstHalf.
     */
    private String secondHalf(){
        return "</targetbeans>\n</filter>";
    }
}
