package unnamed;

/**
 * implement the {@link StringScorer StringScorer interface} to return a <code>0</code>
 * score for <em>any</em> query.
 *
 */
public class ZeroStringScorer implements StringScorer {

    /**
     * Just return <code>0</code>, for <em>any</em> word pair.
     *
     * @see StringScorer#score(String s, String t)
     */
    @Override
    public int score(String s, String t) {
        // The arguments are never read, so null strings also score 0.
        return 0;
    }

    /**
     * Just return <code>0</code>, for <em>any</em> word pair.
     *
     * @see StringScorer#distance(String s, String t)
     */
    @Override
    public int distance(String s, String t) {
        return 0;
    }

    /**
     * Just return <code>0</code>, for <em>any</em> word pair.
     *
     * @see StringScorer#similarity(String s, String t)
     */
    @Override
    public int similarity(String s, String t) {
        return 0;
    }

    /**
     * Just return <code>0</code>, for <em>any</em> word pair.
     *
     * @see StringScorer#matchScore(String s, String t)
     */
    @Override
    public int matchScore(String s, String t) {
        return 0;
    }
}
