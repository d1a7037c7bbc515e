/*
 * Attaches a capturing Handler to the java.util.logging logger of a made-up class name, then
 * builds a FlexLogger with the same name so its records land in that handler. One call to each of
 * the twelve public methods is made in order, and each call is named m1 to m12, so record i must
 * carry method "m" + (i + 1), the matching level and message, and the parameters and thrown
 * checked afterwards.
 */
package jaltenix.ff.common.core.logging;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

/**
 * Every log call reaches java.util.logging with its class, method, message and parameters.
 */
class FlexLoggerTest
{
    @Test
    void everyCallReachesJavaUtilLogging()
    {
        String className = "jaltenix.test.LoggedClass";
        List<LogRecord> records = new ArrayList<>();
        Logger logger = Logger.getLogger(className);
        // Turning off parent handlers keeps the records off the console and in the list only.
        logger.setUseParentHandlers(false);
        // Without Level.ALL the logger would inherit the parent's level, and the FINEST, FINER and
        // FINE calls would be dropped by isLoggable, leaving fewer than twelve records.
        logger.setLevel(Level.ALL);
        logger.addHandler(new Handler()
        {
            @Override
            public void publish(LogRecord pRecord)
            {
                records.add(pRecord);
            }

            @Override
            public void flush()
            {
            }

            @Override
            public void close()
            {
            }
        });
        FlexLogger log = FlexLogger.getLogger(className);
        Exception failure = new Exception("boom");

        log.logFinest("m1", "a {0}", 1);
        log.logFiner("m2", "b");
        log.logFine("m3", "c {0} {1}", "x", "y");
        log.logInfo("m4", "d");
        log.logWarning("m5", "e {0}", "p", failure);
        log.logSevere("m6", "f");
        log.logFinestEntering("m7");
        log.logFinestExiting("m8", "r");
        log.logFinerEntering("m9", 1, 2);
        log.logFinerExiting("m10");
        log.logFineEntering("m11", "q");
        log.logFineExiting("m12", "z");

        Level[] levels = { Level.FINEST, Level.FINER, Level.FINE, Level.INFO, Level.WARNING, Level.SEVERE,
                Level.FINEST, Level.FINEST, Level.FINER, Level.FINER, Level.FINE, Level.FINE };
        // Trace messages gain one placeholder per parameter: m7 has none and stays "ENTRY", while
        // m9 has two and becomes "ENTRY {0} {1}".
        String[] messages = { "a {0}", "b", "c {0} {1}", "d", "e {0}", "f", "ENTRY", "RETURN {0}",
                "ENTRY {0} {1}", "RETURN", "ENTRY {0}", "RETURN {0}" };
        assertEquals(12, records.size());
        for (int i = 0; i < records.size(); i++)
        {
            LogRecord record = records.get(i);
            assertEquals(levels[i], record.getLevel());
            assertEquals(className, record.getSourceClassName());
            assertEquals("m" + (i + 1), record.getSourceMethodName());
            assertEquals(messages[i], record.getMessage());
        }
        assertArrayEquals(new Object[] { "x", "y" }, records.get(2).getParameters());
        assertArrayEquals(new Object[] { 1, 2 }, records.get(8).getParameters());
        // The exception passed last to logWarning becomes the thrown of record 4, while record 0,
        // whose only parameter is an Integer, has none.
        assertSame(failure, records.get(4).getThrown());
        assertNull(records.get(0).getThrown());
    }
}
