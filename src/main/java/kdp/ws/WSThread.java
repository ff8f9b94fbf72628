/*
 * Runs one task from the server on its own thread. The task's A, b and command data are first
 * written to files named with the task id and then parsed back. The "command" entry of the command
 * file picks one Equations operation. The result goes to the task's return file and is sent to the
 * server as a WSResult on the station's shared output stream. If a reset interrupts the thread, it
 * drops the result, and on the handled paths it removes itself from the station's thread list.
 */
package kdp.ws;

import java.awt.Color;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import kdp.util.Parser;
import kdp.util.SerializeDeserialize;
import kdp.util.WSResult;
import kdp.util.WSTask;

import rs.ac.bg.etf.kdp.math.Creator;
import rs.ac.bg.etf.kdp.math.Equations;

public class WSThread extends Thread {
	private WSTask task;
	/**
	 * This stream is shared with WorkStation and with other task threads. Every write locks on it
	 * so that objects from different threads don't interleave on the stream.
	 */
	private ObjectOutputStream serverOOS;
	private WorkStation parent;
	// each task's own input files, so tasks that run together don't read each other's
	private String aFile, bFile, commandFile;
	
	public WSThread(WSTask task, ObjectOutputStream sOos, WorkStation ws){
		this.task = task;
		this.serverOOS = sOos;
		this.parent = ws;
		// For example, task id 7 gives A7.txt, b7.txt and Command7.txt in the working directory.
		aFile = "A" + task.getId() + ".txt";
		bFile = "b" + task.getId() + ".txt";
		commandFile = "Command" + task.getId() + ".txt";
	}
	
	@Override
	public void run() {
		try {
			SerializeDeserialize.deserializeFile(task.getA(), aFile);
			// b is optional. Only solve and calculate read bFile later, and the other commands use
			// A alone.
			if(task.getB() != null) 
				SerializeDeserialize.deserializeFile(task.getB(), bFile);
			SerializeDeserialize.deserializeFile(task.getCommand(), commandFile);
		} catch (IOException e) {
			e.printStackTrace();
			// Removing the thread before returning keeps the station's list from holding a thread
			// that never computed anything.
			parent.RemoveThread(this);
			return;
		}
			Equations eq = Creator.createEquations();
			try{
				
				// A command that matches no branch sends nothing to the server, and the thread
				// simply ends through the finally block.
				String command = (String) Parser.parseComm(new File(commandFile)).get("command");
				if(command.equals("solve")){
					double[][] a = Parser.parseA(new File(aFile));
					double[] b = Parser.parseB(new File(bFile));
					double[] result = eq.solve(a, b);
					// The station interrupts every thread on a server reset. This check after the
					// computation discards a result for a task the server has dropped.
					if(!isInterrupted()){
						File returnFile = writeArrayToFile(result);
						sendResultsToServer(returnFile);
					}else{
						parent.displayTextNewLine("Result discarded.", Color.GREEN);
					}
				}else if(command.equals("calculate")){
					double[][] a = Parser.parseA(new File(aFile));
					double[] b = Parser.parseB(new File(bFile));
					double[] result = eq.calculate(a, b);
					if(!isInterrupted()){
						File returnFile = writeArrayToFile(result);
						sendResultsToServer(returnFile);
					}else{
						parent.displayTextNewLine("Result discarded.", Color.GREEN);
					}
				}else if(command.equals("getLUDecomposition")){
					double[][] a = Parser.parseA(new File(aFile));
					double[][] result = eq.getLUDecomposition(a);
					if(!isInterrupted()){
						File returnFile = writeMatrixToFile(result);
						sendResultsToServer(returnFile);
					}else{
						parent.displayTextNewLine("Result discarded.", Color.GREEN);
					}
				}else if(command.equals("getEigenvalueDecomposition")){
					double[][] a = Parser.parseA(new File(aFile));
					double[] result = eq.getEigenvalueDecomposition(a);
					if(!isInterrupted()){
						File returnFile = writeArrayToFile(result);
						sendResultsToServer(returnFile);
					}else{
						parent.displayTextNewLine("Result discarded.", Color.GREEN);
					}
				}else if(command.equals("getInverseMatrix")){
					double[][] a = Parser.parseA(new File(aFile));
					double[][] result = eq.getInverseMatrix(a);
					if(!isInterrupted()){
						File returnFile = writeMatrixToFile(result);
						sendResultsToServer(returnFile);
					}else{
						parent.displayTextNewLine("Result discarded.", Color.GREEN);
					}
				}else if(command.equals("getMatrixDeterminant")){
					double[][] a = Parser.parseA(new File(aFile));
					double result = eq.getMatrixDeterminant(a);
					if(!isInterrupted()){
						File returnFile = writeValueToFile(result);
						sendResultsToServer(returnFile);
					}else{
						parent.displayTextNewLine("Result discarded.", Color.GREEN);
					}
				}
				
			}catch (OutOfMemoryError e) {
				parent.displayTextNewLine("ERROR: File too big");
				try {
					synchronized(serverOOS){
						serverOOS.writeObject(new WSResult(null, task.getId()));
						serverOOS.flush();
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			} 
			catch (FileNotFoundException e){
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally{
				parent.RemoveThread(this);
			}
	}

	/**
	 * Writes a single number with no trailing newline; for example, 2.5 becomes the text "2.5".
	 * The value is also logged.
	 */
	private File writeValueToFile(double result) throws FileNotFoundException {
		File returnFile = new File(task.getReturnFilename());
		FileOutputStream fos = new FileOutputStream(returnFile);
		OutputStreamWriter osw = new OutputStreamWriter(fos);
		PrintWriter pw = new PrintWriter(osw, true);
		pw.print(result);
		parent.displayTextNewLine(result);
		
		pw.close();
		return returnFile;
	}

	/**
	 * Writes one row per line with values separated by spaces, and logs each value. For example,
	 * {{1,2},{3,4}} gives "1.0 2.0" and "3.0 4.0". The last row is written after the loop in the
	 * same way, so the matrix needs at least one row and every row at least one element.
	 */
	private File writeMatrixToFile(double[][] result) throws FileNotFoundException {
		File returnFile = new File(task.getReturnFilename());
		FileOutputStream fos = new FileOutputStream(returnFile);
		OutputStreamWriter osw = new OutputStreamWriter(fos);
		PrintWriter pw = new PrintWriter(osw, true);

		for (int i = 0; i < result.length - 1; i++) {			
			for (int j = 0; j < result[i].length - 1; j++) {
				pw.print(result[i][j] +" ");
				parent.displayText(result[i][j] +" ");
			}
			pw.println(result[i][result[i].length-1]);
			parent.displayTextNewLine(result[i][result[i].length-1]);
		}
		for (int j = 0; j < result[result.length - 1].length -1; j++) {
			pw.print(result[result.length -1][j] +" ");
			parent.displayText(result[result.length -1][j] +" ");
		}
		pw.println(result[result.length - 1][result[result.length - 1].length -1]);
		parent.displayTextNewLine(result[result.length - 1][result[result.length - 1].length -1]);
		pw.close();
		return returnFile;
	}

	/**
	 * Writes one value per line to the task's return file and logs each value.
	 */
	private File writeArrayToFile(double[] result) throws FileNotFoundException {
		File returnFile = new File(task.getReturnFilename());
		
		FileOutputStream fos = new FileOutputStream(returnFile);	
		OutputStreamWriter osw = new OutputStreamWriter(fos);
		PrintWriter pw = new PrintWriter(osw, true);
		for (double d : result) {
			parent.displayTextNewLine(d);
			pw.println(d);
		}
		pw.close();
		return returnFile;
	}
	
	/**
	 * Reads the return file back into bytes and pairs them with the task id in the WSResult, under
	 * the stream lock.
	 */
	private void sendResultsToServer(File returnFile) throws IOException{
		byte[] resultForServer = SerializeDeserialize.serializeFile(returnFile);
		parent.displayTextNewLine("Sending results to server...");
		synchronized(serverOOS){
			serverOOS.writeObject(new WSResult(resultForServer, task.getId()));
			serverOOS.flush();
		}
	}

}
