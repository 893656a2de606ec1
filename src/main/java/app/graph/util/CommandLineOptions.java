package app.graph.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Framework for parsing command line options.
 *
 * <p> The method <code>parse(String[] args)</code> parses the
 * arguments the user passes along with the program and assigns them to object
 * variables.  The following syntax is assumed:</p>
 * <ul>
 * <li>
 * A dash '-' followed immediately by an argument is an option.
 * </li>
 * <li>
 * If the option is not preset to a String value, it is considered
 * a flag and assigned Boolean.TRUE.
 * </li>
 * <li>
 * If the option is preset to a String value, the next argument is
 * taken as its value; if the next argument is itself an option, the
 * value becomes the empty string.
 * </li>
 * <li>
 * An argument not immediately preceeded by a dash is not considered
 * an option, and is assigned to a variable which can be queried via
 * getArgument().
 * </li>
 * </ul>
 */
public class CommandLineOptions {

    /**
     * Unused in the parsing code.
     */
    private static final Object  SENTINEL = new Object();
    private Map options = new HashMap();
    private String argument;

    /**
     * Parses the command line arguments for flags and values.
     * Populates the options Map with these values.
     */
    public void parse(String[] args) {
        // Reset on every call, while options keeps entries from earlier parses and presets.
        argument = "";
        for (int i = 0; i < args.length; i++) {
            String curArg = args[i];
            // An empty argument throws StringIndexOutOfBoundsException here.
            if (curArg.charAt(0) == '-') {
                String key = curArg.substring(1);
                // Only options preset to a String through setOption take a value; unknown options
                // and those disabled with disableOption become TRUE flags.
                Object flagOrValue = options.get(key);
                // Mapped to String means the option takes a value.
                // Anything else means it is a flag.
                if (!(flagOrValue instanceof String)) {
                    options.put(key, Boolean.TRUE);
                }
                else {
                    // Since it maps to a value, look for a value.
                    i ++;
                    // An option taking a value at the very end of the arguments keeps its preset
                    // value unchanged.
                    if (i < args.length) {
                        String value = args[i];
                        // If the next argument is an option, the value
                        // is left empty.
                        if (value.charAt(0) == '-') {
                            // Post-fix increment in the 'for' loop will
                            // set i to correct value.
                            i--;
                            options.put(key, "");
                        }
                        else {
                            // Value.
                            options.put(key, value);
                        }
                    }
                }
            }
            else {
                // The last non-option argument wins.
                this.argument = curArg;
            }
        }
    }

    /**
     * Returns the live map, so changes by the caller affect later parsing and queries.
     */
    public Map getOptions() {
        return options;
    }

    public void disableOption(String key) {
        options.put(key, Boolean.FALSE);
    }

    public String getArgument() {
        return argument;
    }

    public void setArgument(String arg) {
        argument = arg;
    }

    public boolean hasArgument() {
        return argument != null && argument.length() > 0;
    }

    /** Binds the given key to the given value. */
    public void setOption(String key, String value) {
        options.put(key, value);
    }

    /** True if the given key maps to a Boolean with value TRUE */
    public boolean isEnabled(String key) {
        Object val = options.get(key);
        return (val instanceof Boolean) ? ((Boolean)val).booleanValue() : false;
    }

    /** Returns the value for the given key, or the empty string if not a value. */
    public String getOption(String key) {
        Object val = options.get(key);
        return (val instanceof String) ? (String)val : "";
    }

    public boolean hasOption(String key) {
        // An option explicitly set to the empty string counts as absent, the same as a flag or a
        // missing key.
        return !"".equals(getOption(key));
    }
    
}
