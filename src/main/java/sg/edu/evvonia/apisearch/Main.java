/*
 * Parses command-line options, then either scans a jar and prints its classes, methods and fields,
 * or runs an API search over a project directory or a jar. No option is required; when the needed
 * path is absent nothing runs. Parse and IO failures are printed as stack traces instead of being
 * rethrown.
 */
package sg.edu.evvonia.apisearch;

import java.io.IOException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

public class Main {

	public static void main(String[] args) {
		Options options = new Options();
		
		Option api = new Option("api", "api", true, "api");
		Option apiCtxt = new Option("apiCtxt", "apiCtxt", true, "apiCtxt");
		Option dir = new Option("dir", "dir", true, "dir");
		Option jar = new Option("lib", "lib", true, "lib");
		Option scan = new Option("scan", "scan", false, "scan");
		
		api.setRequired(false);
		apiCtxt.setRequired(false);
		dir.setRequired(false);
		jar.setRequired(false);
		scan.setRequired(false);
		
		options.addOption(api);
		options.addOption(apiCtxt);
		options.addOption(dir);
		options.addOption(jar);
		options.addOption(scan);
		
		try {
			// parse arguments
			CommandLineParser parser = new DefaultParser();
			// With stopAtNonOption set to true, an unrecognized token ends option parsing and is
			// kept as a leftover argument instead of raising a ParseException.
			CommandLine cl = parser.parse(options, args, true);
			String apiStr = cl.getOptionValue("api");
			String dirStr = cl.getOptionValue("dir");
			String jarStr = cl.getOptionValue("lib");
			String apiCtxtStr = cl.getOptionValue("apiCtxt");
			
			boolean isScan = cl.hasOption("scan");
			
			// The scan flag takes precedence, so any dir option is ignored here.
			if (isScan) {
				JarScanner jarScanner = new JarScanner();
				if (jarStr != null) {
					jarScanner.setTargetJar(jarStr);
					jarScanner.scanJar();
					
					for (String clz : jarScanner.getClasses()) {
						System.out.println("[CLASS] " + clz);
					}
					
					for (String method : jarScanner.getMethods()) {
						System.out.println("[METHOD] " + method);
					}
					
					for (String field : jarScanner.getFields()) {
						System.out.println("[FIELD] " + field);
					}
				}	
			} else {
				APISearch apiSearch = new APISearch();
				// A directory wins over a jar when both are given; the api and apiCtxt values are
				// passed on even when null.
				if (dirStr != null) {
					apiSearch.setTargetProjetDir(dirStr);
					apiSearch.searchInDir(apiStr, apiCtxtStr);
				} else if (jarStr != null){
					apiSearch.setTargetJar(jarStr);
					apiSearch.searchInJar(apiStr, apiCtxtStr);
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
