package graphml.io;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ParserTest {

    /** Records every parse event as one line of text. */
    private static final class Recorder implements Parser.Handler {
        final List events = new ArrayList();

        public void beginScope(String name) { events.add("begin " + name); }
        public void endScope(String name) { events.add("end " + name); }
        /**
         * Quotes set string values apart from numbers in the record, as in label="a" against
         * x=2.5.
         */
        public void writeStringAttribute(String name, String value) { events.add(name + "=\"" + value + "\""); }
        public void writeNumberAttribute(String name, Number value) { events.add(name + "=" + value); }
    }

    private static List parse(String text) throws Exception {
        Recorder r = new Recorder();
        new Parser(r).parse(new StringReader(text));
        return r.events;
    }

    /** A file whose last value is a number with no newline after it. */
    @Test(timeout = 5000)
    public void numberAtTheVeryEndOfTheInputIsRead() throws Exception {
        // If the parser keeps reading past the end, the timeout fails the test instead of blocking
        // the run. id 7 follows the closing bracket, so it is recorded after "end graph".
        assertEquals("[begin graph, directed=1, end graph, id=7]",
                parse("graph [\n directed 1\n]\nid 7").toString());
    }

    /** A comment after a value on the same line is skipped like one at the start of a line. */
    @Test(timeout = 5000)
    public void commentAfterAValueOnTheSameLineIsSkipped() throws Exception {
        // The text after "#" on the label line must give no event.
        assertEquals("[begin graph, label=\"a\", x=2.5, end graph]",
                parse("graph [\n label \"a\" # the name\n x 2.5\n]\n").toString());
    }
}
