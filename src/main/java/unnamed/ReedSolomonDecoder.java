/*
 * Corrects errors in a Reed-Solomon codeword over GaloisField.DEFAULT, in place. decode computes
 * syndromes and runs the extended Euclidean algorithm to get the error locator and evaluator. It
 * then finds error positions by testing every nonzero field element, gets error values with
 * Forney's formula, and subtracts each value from received. It returns the number of corrected
 * symbols and throws ChecksumException when the errors cannot be located consistently.
 */
package unnamed;

import com.google.zxing.ChecksumException;

public final class ReedSolomonDecoder {

    public final GaloisField field = GaloisField.DEFAULT;

    /**
     * received holds the codeword with the highest-degree coefficient first and is changed in
     * place; twoS is the number of check symbols. The syndrome at exp(i) is stored at index twoS -
     * i, so with twoS 4 the value at exp(4) goes to index 0 and the one at exp(1) to index 3. When
     * all syndromes are zero, decode returns 0.
     */
    public int decode(int[] received, int twoS, int[] outCoefficients) throws ChecksumException {
        GaloisPolynomial poly = new GaloisPolynomial(field, received);
        int[] syndromeCoefficients = new int[twoS];
        boolean error = false;
        for (int i = twoS; i > 0; i--) {
            int eval = poly.evaluateAt(field.exp(i));
            syndromeCoefficients[twoS - i] = eval;
            if (eval != 0) {
                error = true;
            }
        }
        if (!error) {
            return 0;
        }
        GaloisPolynomial knownTerms = field.getOne();
        if (outCoefficients != null) {
            for (int coefficient : outCoefficients) {
                int term = field.exp(received.length - 1 - coefficient);
                knownTerms = knownTerms.multiply(
                        new GaloisPolynomial(field, new int[] { field.subtract(0, term), 1 }));
            }
        }
        GaloisPolynomial syndrome = new GaloisPolynomial(field, syndromeCoefficients);
        // The Euclidean step starts from the monomial x^twoS and the syndrome polynomial.
        GaloisPolynomial[] sigmaOmega = runEuclideanAlgorithm(field.buildMonomial(twoS, 1), syndrome, twoS);
        GaloisPolynomial sigma = sigmaOmega[0];
        GaloisPolynomial omega = sigmaOmega[1];
        int[] errorLocations = findErrorLocations(sigma);
        int[] errorMagnitudes = findErrorMagnitudes(omega, sigma, errorLocations);
        for (int i = 0; i < errorLocations.length; i++) {
            // A location exp(k) refers to coefficient index received.length - 1 - k, counted from
            // the end of the array. A k at or beyond the array length gives a negative index and a
            // ChecksumException.
            int position = received.length - 1 - field.log(errorLocations[i]);
            if (position < 0) {
                throw ChecksumException.getChecksumInstance();
            }
            received[position] = field.subtract(received[position], errorMagnitudes[i]);
        }
        return errorLocations.length;
    }

    /**
     * Searches every nonzero element: a root i of the locator gives the error location inverse(i).
     * The search stops once degree-many roots are found, and finding fewer roots than the degree
     * throws.
     */
    public final int[] findErrorLocations(GaloisPolynomial errorLocator) throws ChecksumException {
        int numErrors = errorLocator.getDegree();
        int[] result = new int[numErrors];
        int e = 0;
        for (int i = 1; i < field.getSize() && e < numErrors; i++) {
            if (errorLocator.evaluateAt(i) == 0) {
                result[e] = field.inverse(i);
                e++;
            }
        }
        if (e != numErrors) {
            throw ChecksumException.getChecksumInstance();
        }
        return result;
    }

    /**
     * Builds the formal derivative of the locator, with coefficient i times sigma_i stored at
     * index degree - i so it runs highest degree first. Each magnitude is then -omega(X^-1)
     * divided by sigma'(X^-1) at that location.
     */
    public final int[] findErrorMagnitudes(GaloisPolynomial errorEvaluator,
            GaloisPolynomial errorLocator, int[] errorLocations) {
        int errorLocatorDegree = errorLocator.getDegree();
        int[] formalDerivativeCoefficients = new int[errorLocatorDegree];
        for (int i = 1; i <= errorLocatorDegree; i++) {
            formalDerivativeCoefficients[errorLocatorDegree - i] =
                    field.multiply(i, errorLocator.getCoefficient(i));
        }
        GaloisPolynomial formalDerivative = new GaloisPolynomial(field, formalDerivativeCoefficients);
        int s = errorLocations.length;
        int[] result = new int[s];
        for (int i = 0; i < s; i++) {
            int xiInverse = field.inverse(errorLocations[i]);
            int numerator = field.subtract(0, errorEvaluator.evaluateAt(xiInverse));
            int denominator = field.inverse(formalDerivative.evaluateAt(xiInverse));
            result[i] = field.multiply(numerator, denominator);
        }
        return result;
    }

    /**
     * Swaps so that a has the higher degree, then divides repeatedly while the remainder's degree
     * is at least R/2, updating t so that t times b matches r modulo a. The result is scaled by
     * the inverse of t(0) so sigma(0) is 1. A zero divisor or a zero t(0) throws
     * ChecksumException.
     */
    public final GaloisPolynomial[] runEuclideanAlgorithm(GaloisPolynomial a, GaloisPolynomial b, int R)
            throws ChecksumException {
        if (a.getDegree() < b.getDegree()) {
            GaloisPolynomial temp = a;
            a = b;
            b = temp;
        }
        GaloisPolynomial rLast = a;
        GaloisPolynomial r = b;
        GaloisPolynomial tLast = field.getZero();
        GaloisPolynomial t = field.getOne();
        while (r.getDegree() >= R / 2) {
            GaloisPolynomial rLastLast = rLast;
            GaloisPolynomial tLastLast = tLast;
            rLast = r;
            tLast = t;
            if (rLast.isZero()) {
                throw ChecksumException.getChecksumInstance();
            }
            r = rLastLast;
            GaloisPolynomial q = field.getZero();
            int denominatorLeadingTerm = rLast.getCoefficient(rLast.getDegree());
            int dltInverse = field.inverse(denominatorLeadingTerm);
            while (r.getDegree() >= rLast.getDegree() && !r.isZero()) {
                int degreeDiff = r.getDegree() - rLast.getDegree();
                int scale = field.multiply(r.getCoefficient(r.getDegree()), dltInverse);
                q = q.add(field.buildMonomial(degreeDiff, scale));
                r = r.subtract(rLast.multiplyByMonomial(degreeDiff, scale));
            }
            t = q.multiply(tLast).subtract(tLastLast).negative();
        }
        int sigmaTildeAtZero = t.getCoefficient(0);
        if (sigmaTildeAtZero == 0) {
            throw ChecksumException.getChecksumInstance();
        }
        int inverse = field.inverse(sigmaTildeAtZero);
        GaloisPolynomial sigma = t.multiplyByScalar(inverse);
        GaloisPolynomial omega = r.multiplyByScalar(inverse);
        return new GaloisPolynomial[] { sigma, omega };
    }

}
