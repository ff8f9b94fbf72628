/*
 * STAND-IN for the outside rs.ac.bg.etf.kdp.math library, which cannot be had here.
 * Computes for real with JAMA (gov.nist.math:jama); see README.md.
 */
package rs.ac.bg.etf.kdp.math;

import Jama.LUDecomposition;
import Jama.Matrix;

public class Equations {
	/** x with A·x = b */
	public double[] solve(double[][] a, double[] b) {
		return new Matrix(a).solve(new Matrix(b, b.length)).getColumnPackedCopy();
	}

	/** A·b */
	public double[] calculate(double[][] a, double[] b) {
		return new Matrix(a).times(new Matrix(b, b.length)).getColumnPackedCopy();
	}

	/** L and U of the row-pivoted A in one matrix: L's multipliers below the diagonal, U on and above */
	public double[][] getLUDecomposition(double[][] a) {
		LUDecomposition lu = new Matrix(a).lu();
		double[][] l = lu.getL().getArray();
		double[][] result = lu.getU().getArray();
		for (int i = 0; i < result.length; i++) {
			for (int j = 0; j < i; j++) {
				result[i][j] = l[i][j];
			}
		}
		return result;
	}

	/** real parts of the eigenvalues */
	public double[] getEigenvalueDecomposition(double[][] a) {
		return new Matrix(a).eig().getRealEigenvalues();
	}

	public double[][] getInverseMatrix(double[][] a) {
		return new Matrix(a).inverse().getArray();
	}

	public double getMatrixDeterminant(double[][] a) {
		return new Matrix(a).det();
	}
}
