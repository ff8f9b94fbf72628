package kdp.client;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * simple form to display results from server
 */
public class ResultForm extends JFrame {
	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JTextArea jTextResult = null;
	private JScrollPane jScrollPane = null;
	/**
	 * This is the default constructor
	 */
	public ResultForm() {
		super();
		initialize();
		addWindowListener(new WindowAdapter(){
			@Override
			public void windowClosing(WindowEvent e){				
				dispose();
			}
		});
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
        this.setSize(300, 200);
        this.setContentPane(getJContentPane());
        this.setTitle("Result");
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(getJScrollPane(), BorderLayout.CENTER);
		}
		return jContentPane;
	}

	/**
	 * This method initializes jTextResult	
	 * 	
	 * @return javax.swing.JTextArea	
	 */
	private JTextArea getJTextResult() {
		if (jTextResult == null) {
			jTextResult = new JTextArea();
		}
		return jTextResult;
	}

	/**
	 * This method initializes jScrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setViewportView(getJTextResult());
		}
		return jScrollPane;
	}
	/**
	 * method to display text
	 * for external objects
	 * @param s text to be displayed
	 */
	public void setText(String s){
		if(jTextResult.getText().equals("")){
			jTextResult.setText(jTextResult.getText()+s);
		}
		else{
			jTextResult.setText(jTextResult.getText()+"\n"+s);
		}
	}

}
