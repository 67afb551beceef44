// PLACEHOLDER (compile only): to be written from its callers.
package de.dallelia.clublights;
import java.nio.file.Path; import java.util.List; import java.io.IOException;
public final class Mp3Info {
  public static boolean validId(String id){return false;} public static String hash(Path p) throws IOException{return "";}
  public static int ticks(Path p) throws IOException{return 0;} public static boolean validChunk(long r,long t,long o,int l){return false;}
  public static boolean deferredContainer(Path p) throws IOException{return false;} public static List<Path> files(Path p) throws IOException{return List.of();}
}
