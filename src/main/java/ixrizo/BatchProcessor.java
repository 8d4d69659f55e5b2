/*
 * Callback applied to each decoded file segment, concurrently on virtual threads.
 */
package ixrizo;

public interface BatchProcessor {
    /**
     * Any exception thrown here marks the batch failed and fails the search.
     */
    void process(IxrizoProcessor.Batch batch);
}
