/*
 * Presents another luminance source with every byte value v replaced by 255 - v, so 0 becomes 255
 * and 200 becomes 55. Sizes, rotation support and the original all come from the wrapped source.
 */
package unnamed;

public final class InvertedSource extends BaseSource {

    public final BaseSource delegate;

    public InvertedSource(BaseSource delegate) {
        super(delegate.getWidth(), delegate.getHeight());
        this.delegate = delegate;
    }

    @Override
    public byte[] getMatrix() {
        byte[] matrix = delegate.getMatrix();
        int length = getWidth() * getHeight();
        // A new array is built on each call, so the delegate's matrix is left unchanged.
        byte[] invertedMatrix = new byte[length];
        for (int i = 0; i < length; i++) {
            invertedMatrix[i] = (byte) (255 - (matrix[i] & 0xFF));
        }
        return invertedMatrix;
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        byte[] sourceRow = delegate.getRow(y, row);
        int width = getWidth();
        for (int i = 0; i < width; i++) {
            // The row returned by the delegate, possibly the caller's own buffer, is inverted in
            // place.
            sourceRow[i] = (byte) (255 - (sourceRow[i] & 0xFF));
        }
        return sourceRow;
    }

    @Override
    public BaseSource getOriginal() {
        return delegate;
    }

    @Override
    public boolean isRotateSupported() {
        return delegate.isRotateSupported();
    }

    @Override
    public BaseSource rotateCounterClockwise() {
        // Wrapping the rotated source keeps the inversion after rotation.
        return new InvertedSource(delegate.rotateCounterClockwise());
    }
}
