package ixrizo;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * IxrizoProcessor is a utility class designed to handle the processing of text files.
 * It provides functionalities to divide the content of a file into smaller batches and
 * offers mechanisms to process each line of the batch in parallel using virtual threads.
 * <p>
 * The class is primarily designed to help in text processing tasks where the content of
 * a text file needs to be examined based on specific criteria.
 * </p>
 */
public class IxrizoProcessor {

    // logger instance
    public static Logger ixrizo_central_logger = LoggerFactory.getLogger(IxrizoProcessor.class);

    /**
     * Each segment starts with this many bytes and is then stretched to the next line break, so
     * real sizes vary and lines are never cut.
     */
    private static final long BATCH_SIZE = 10; // Minimum segment size in bytes
    private static final String SEPARATOR = "\n"; // The separator between lines

    /**
     * Represents a segment of a file.
     *
     * <p>A segment is defined by its start and end positions within a file, expressed as byte offsets.</p>
     *
     * @param startPosition The byte offset where the segment starts.
     * @param endPosition The byte offset where the segment ends.
     */
    public record Segment(long startPosition, long endPosition) {
    }

    /**
     * Represents a batch of content from a file.
     *
     * <p>A batch is a portion of content from a file, identified by a number.</p>
     *
     * @param number The identifier of the batch.
     * @param content The actual content of the batch.
     * @param checker The line checker associated with the batch.
     * @param numberOfHits The shared counter of hits found in the file.
     */
    public record Batch(long number, String content, LineChecker checker, AtomicLong numberOfHits) {
    }

    /**
     * Case-insensitive substring test, so "Error" and "errors" both match "error".
     */
    static LineChecker lineChecker = (text, word) -> text.toLowerCase().contains(word.toLowerCase());

    /**
     * Searches for a specific word in a file line by line.
     *
     * <p>The method processes the file line by line to find the given word.</p>
     *
     * @param filePath Path of the file to search in.
     * @param word Word to search for.
     * @return True if the word was not found, False otherwise.
     * @throws IOException If there's an I/O error.
     * @throws InterruptedException If the operation is interrupted.
     */
    public static boolean searchWordInFileLines(String filePath, String word) throws IOException, InterruptedException {
        BatchProcessor batchProcessor = (batch) -> processSegmentByLine(batch, word);
        return processFile(filePath, lineChecker, batchProcessor);
    }

    /**
     * Searches for a specific word in a file as a whole batch.
     *
     * <p>The method processes the file in chunks, and searches for the given word
     * across the entirety of each chunk, rather than line by line.</p>
     *
     * @param filePath Path of the file to search in.
     * @param word Word to search for.
     * @return True if the word was not found, False otherwise.
     * @throws IOException If there's an I/O error.
     * @throws InterruptedException If the operation is interrupted.
     */
    public static boolean searchWordInFileBatches(String filePath, String word) throws IOException, InterruptedException {
        BatchProcessor batchProcessor = (batch) -> processSegmentAsWhole(batch, word);
        return processFile(filePath, lineChecker, batchProcessor);
    }


    /**
     * Process a file line by line for a specific word.
     *
     * <p>Each line of the file is checked for the given word with the default line checker.</p>
     *
     * @param filePath Path of the file to be processed.
     * @param checker Not used; lines are checked with the default line checker.
     * @param word Word to search for.
     * @return True if the word is not found in any of the lines, False otherwise.
     * @throws IOException If there's an I/O error.
     * @throws InterruptedException If the operation is interrupted.
     */
    public static boolean processFileLines(String filePath, Checker checker, String word) throws IOException, InterruptedException {
        BatchProcessor batchProcessor = (batch) -> processSegmentByLine(batch, word);
        return processFile(filePath, lineChecker, batchProcessor);
    }

    /**
     * Processes a file using a specified line checker and batch processor.
     *
     * @param filePath The path of the file to be processed.
     * @param lineChecker A functional interface that checks each line within a batch.
     * @param batchProcessor A functional interface that processes each batch.
     * @return true if the criteria are not met in any of the lines, false otherwise.
     * @throws IOException If there's an I/O error while reading the file.
     * @throws InterruptedException If the processing is interrupted.
     */
    private static boolean processFile(String filePath, LineChecker lineChecker, BatchProcessor batchProcessor) throws IOException, InterruptedException {
        // Shared by all tasks, hence atomic.
        AtomicLong numberOfHits = new AtomicLong(0);
        AtomicLong batchNumber = new AtomicLong(0);
        AtomicLong failedBatches = new AtomicLong(0);

        List<Segment> segments = computeSegments(filePath);
        ixrizo_central_logger.info("Input divided into " + segments.size() + " blocs");

        // Initialize a virtual thread executor service to manage the virtual threads.
        ExecutorService executor = Executors.newVirtualThreadPerTaskExecutor();

        try (RandomAccessFile file = new RandomAccessFile(filePath, "r");
             FileChannel fileChannel = file.getChannel()) {
            // batchNumber.incrementAndGet() runs on this thread before each submit, so batch numbers
            // follow file order starting at 1.
            segments.forEach(segment -> parallelProcessSegment(segment, executor, fileChannel, filePath, lineChecker, numberOfHits, failedBatches, batchNumber.incrementAndGet(), batchProcessor));

            // Shutdown the executor and wait for up to 2 minutes for the remaining tasks to finish.
            executor.shutdown();
            // Waiting happens inside the try so the channel stays open while tasks map their
            // segments; a batch that failed or still runs after two minutes fails the whole search.
            if (!executor.awaitTermination(2, TimeUnit.MINUTES) || failedBatches.get() > 0) {
                throw new IOException("Could not check all of " + filePath);
            }
        }
        // Log the total number of occurrences found.
        ixrizo_central_logger.info("Number of hits found : " + numberOfHits.get());
        // Inverted sense: true means no hit at all.
        return numberOfHits.get() == 0;
    }

    private static List<Segment> computeSegments(String filePath) throws IOException {
        List<Segment> segments = new ArrayList<>();

        try (RandomAccessFile file = new RandomAccessFile(filePath, "r")) {
            long fileSize = file.length();
            long position = 0;

            // position < fileSize keeps every segment non-empty; an empty file yields no segments
            // and the search reports no hits.
            while (position < fileSize) {
                // Calculate the end position for the current chunk position.
                long remaining = fileSize - position;
                long segmentSize = Math.min(remaining, BATCH_SIZE);

                long endPosition = position + segmentSize;

                if (endPosition < fileSize) { // to avoid -1 being returned (if we are last pos).
                    // Move the pointer to the end position.
                    file.seek(endPosition);

                    // Skip bytes until the next line-break character.
                    int charRead;
                    // The loop stops on the '\n' without counting it, so a segment ends just
                    // before the break and the next one starts with it. For "0123456789AB\nxyz"
                    // the segments are [0,12) and [12,16).
                    while ((charRead = file.read()) != -1 && charRead != '\n' && endPosition < fileSize) {
                        endPosition++;
                    }
                }

                // Every boundary is either a '\n' byte or the end of file; that byte never occurs
                // inside a multi-byte UTF-8 sequence, so each segment decodes on its own.
                segments.add(new Segment(position, endPosition));
                position = endPosition;
            }
        }
        return segments;
    }

    /**
     * Process a segment of the file in a parallel manner.
     * @param segment The file segment to be processed.
     * @param executor The executor responsible for managing virtual threads.
     * @param fileChannel The channel of the file to read the data.
     * @param filePath The actual location of the file to be processed.
     * @param checker a checker to verify each line of the file.
     * @param numberOfHits The number of occurrences found so far.
     * @param failedBatches The number of batches that could not be checked.
     * @param batchNumber The current batch number of the batch
     * @param batchProcessor Method to process the batch
     */
    private static void parallelProcessSegment(Segment segment, ExecutorService executor, FileChannel fileChannel, String filePath, LineChecker checker, AtomicLong numberOfHits, AtomicLong failedBatches, long batchNumber, BatchProcessor batchProcessor) {
        // Submit a new task to the executor for processing a segment.
        executor.submit(() -> {
            try {
                // Map the file segment to memory using the fileChannel.
                MappedByteBuffer buffer = fileChannel.map(FileChannel.MapMode.READ_ONLY, segment.startPosition(), segment.endPosition() - segment.startPosition());
                // Decode the segment into a string using UTF-8 charset.
                String segmentBlock = StandardCharsets.UTF_8.decode(buffer).toString();

                // call the processor
                Batch batch = new Batch(batchNumber, segmentBlock, checker, numberOfHits);
                batchProcessor.process(batch);

            } catch (Exception e) {
                failedBatches.incrementAndGet();
                System.out.println("Error in checking " + filePath + "\tBatch : " + batchNumber + "\tLine Segment :" + segment.startPosition() + "--" + segment.endPosition());
                e.printStackTrace();
            }
        });
    }

    /**
     * Processes each line within a batch.
     *
     * @param batch the batch of lines to be processed
     * @param word the word to be checked against
     */
    private static void processSegmentByLine(Batch batch, String word) {
        // Batches after the first begin with '\n', giving an empty first element, so i is the
        // line's index within the batch, offset by one there; split drops trailing empty strings.
        String[] lines = batch.content().split(SEPARATOR);
        for (int i = 0; i < lines.length; i++) {
            if (batch.checker().check(lines[i], word)) {
                batch.numberOfHits().incrementAndGet();
                // Batches run concurrently, so hit messages may appear out of batch order.
                ixrizo_central_logger.info("Hit found at Batch " + batch.number() + " Line " + i + " Content: " + lines[i]);
            }
        }
    }

    /**
     * Processes the entire batch as a continuous segment.
     *
     * @param batch the batch to be processed
     * @param word the word to be checked against
     */
    private static void processSegmentAsWhole(Batch batch, String word) {
        // Counts at most one hit per batch, however many lines match.
        if (batch.checker().check(batch.content(), word)) {
            batch.numberOfHits().incrementAndGet();
            ixrizo_central_logger.info("Hit found at Batch " + batch.number() + " Content: " + batch.content());
        }
    }

    public static void main(String[] args) {

        // Relative path, resolved against the working directory.
        String filePath = "./src/tests/resources/testfile.txt";
        String word = "error";

        try {
            boolean result = searchWordInFileLines(filePath, word);
            if (result) {
                System.out.println("No hits.");
            } else {
                System.out.println("Hits found, see the log.");
            }
        } catch (Exception e) {
            System.out.println("Test failed due to an exception: " + e.getMessage());
        }
    }

}
