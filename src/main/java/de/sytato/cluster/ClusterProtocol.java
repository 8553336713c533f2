package de.sytato.cluster;

import java.util.ArrayList;

/**
 * Lines of the cluster protocol: tokens separated by white space.
 * A token that is empty or holds white space, a double quote or a backslash is written in double
 * quotes, with '"' and '\' escaped by a backslash; tokenize() undoes this, so that
 * tokenize(join(x)) gives x back.
 */
public class ClusterProtocol {
    /** The characters that separate tokens. */
    public final static String	WHITESPACE = " \t\r\n\f";

    /**
     * Split a line on runs of white space; a token in double quotes may hold white space,
     * and within it a backslash takes the next character literally.
     */
    public static String[] tokenize(String line){
	ArrayList tokens = new ArrayList();
	int i = 0, n = line.length();

	while (true){
	    while ((i < n) && (WHITESPACE.indexOf(line.charAt(i)) >= 0))
		i++;
	    if (i >= n)
		break;
	    StringBuffer tok = new StringBuffer();
	    if (line.charAt(i) == '"'){
		for (i++; (i < n) && (line.charAt(i) != '"'); i++){
		    if ((line.charAt(i) == '\\') && (i+1 < n))
			i++;
		    tok.append(line.charAt(i));
		}
		i++;	// closing quote
	    } else {
		while ((i < n) && (WHITESPACE.indexOf(line.charAt(i)) < 0))
		    tok.append(line.charAt(i++));
	    }
	    tokens.add(tok.toString());
	}
	return (String[])tokens.toArray(new String[tokens.size()]);
    }

    /** Quote a token if it is empty or holds white space, a quote or a backslash. */
    private static void append(StringBuffer sb, String tok){
	if (sb.length() != 0)
	    sb.append(' ');
	boolean plain = tok.length() != 0;
	for (int i=0; plain && (i<tok.length()); i++){
	    char c = tok.charAt(i);
	    plain = (c != '"') && (c != '\\') && (WHITESPACE.indexOf(c) < 0);
	}
	if (plain){
	    sb.append(tok);
	    return;
	}
	sb.append('"');
	for (int i=0; i<tok.length(); i++){
	    char c = tok.charAt(i);
	    if ((c == '"') || (c == '\\'))
		sb.append('\\');
	    sb.append(c);
	}
	sb.append('"');
    }

    private static String join(String head[], String rest[], int from){
	StringBuffer sb = new StringBuffer();
	for (int i=0; i<head.length; i++)
	    append(sb, head[i]);
	for (int i=from; i<rest.length; i++)
	    append(sb, rest[i]);
	return sb.toString();
    }

    public static String join(String tokens[]){
	return join(new String[0], tokens, 0);
    }

    public static String join(String t0, String t1, String t2){
	return join(new String[]{t0, t1, t2});
    }

    public static String join(String t0, String t1, String rest[]){
	return join(new String[]{t0, t1}, rest, 0);
    }

    /**
     * A call packet: node &lt;target&gt; &lt;cmd[0]&gt; &lt;callId&gt; &lt;cmd[1..]&gt;,
     * so that the hub delivers the call id at ClusterEventHandler.CALLID.
     */
    public static String joinCall(String target, String callId, String cmd[]){
	return join(new String[]{"node", target, cmd[0], callId}, cmd, 1);
    }

    /** The answer to a call: node &lt;source&gt; calla &lt;callId&gt; &lt;data...&gt; */
    public static String joinCallAnswer(String source, String callId, String data[]){
	return join(new String[]{"node", source, "calla", callId}, data, 0);
    }
}
