/*
 * Parses and applies console text commands for one universe: attribute changes, scene save, delete
 * and recall, and show editing or playback. transaction checks the client's revision, then runs a
 * batch of newline-separated commands against edit copies of the lighting and show stores. It
 * commits both stores only after every line has succeeded. apply handles a single command and
 * dispatches on its first word.
 */
package de.dallelia.clublights;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

public final class ConsoleActions {
private ConsoleActions(){}
/**
 * True for commands that replace the live output, such as "show loop main intro" but not "show new
 * main intro". Tokens are split on single spaces, and at least two are required.
 */
public static boolean takeover(String command){String[] p=command.split(" ");return p.length>=2&&(p[0].equals("attr")||p[0].equals("scene")&&p[1].equals("load")||p[0].equals("show")&&Set.of("once","loop","goto","load","stop").contains(p[1]));}
/**
 * The universe token is at index 1 for attr ("attr net attribute value selection") and at index 2
 * for scene and show commands. A mismatch means the console view belongs to another universe. Runs
 * of spaces are collapsed by the split.
 */
public static void apply(LightingData data,ShowData shows,String net,String command,long time){String[] p=command.trim().split(" +");if(p.length<3)throw new IllegalArgumentException("Ungueltige Pultaktion.");if(!p[p[0].equals("attr")?1:2].equals(net))throw new IllegalArgumentException("Universum hat sich geaendert. Pult neu laden.");
	switch(p[0]){case "attr"->{if(p.length!=5)throw new IllegalArgumentException("Ungueltiges Attribut.");List<Integer> v=Programmer.apply(data.get(net).channels(),Programmer.selection(p[4]),p[2],Double.parseDouble(p[3]));data.frame(net,v);}
	case "scene"->{if(p.length!=4)throw new IllegalArgumentException("Ungueltige Szene.");switch(p[1]){case "save"->data.saveScene(net,p[3]);case "delete"->data.deleteScene(net,p[3]);case "load"->data.recallScene(net,p[3],time);default->throw new IllegalArgumentException("Ungueltige Szene.");}}
	case "show"->{if(p.length<4)throw new IllegalArgumentException("Ungueltige Showaktion.");String show=p[3];switch(p[1]){
		case "new"->{length(p,4);shows.create(net,show);}
		case "delete"->{length(p,4);shows.stop(net,time,data);shows.delete(net,show);}
		case "stop"->{length(p,4);shows.stop(net,time,data);}
		// Any running show is stopped and the demo is cleared before playback starts from the
		// current channels. "loop" sets the repeat flag.
		case "once","loop"->{length(p,4);shows.stop(net,time,data);data.demo(net,-1);shows.start(net,show,data.get(net).channels(),time,p[1].equals("loop"));}
		case "step"->{length(p,7);if(shows.active(net))throw new IllegalArgumentException("Show vor STORE stoppen oder APPLY verwenden.");shows.store(net,show,Integer.parseInt(p[4]),data.get(net).channels(),Integer.parseInt(p[5]),Integer.parseInt(p[6]));}
		case "move"->{length(p,6);shows.move(net,show,Integer.parseInt(p[4]),Integer.parseInt(p[5]));}
		case "duplicate"->{length(p,5);shows.duplicate(net,show,Integer.parseInt(p[4]));}
		case "timing"->{length(p,7);shows.timing(net,show,Integer.parseInt(p[4]),Integer.parseInt(p[5]),Integer.parseInt(p[6]));}
		case "remove"->{length(p,5);shows.remove(net,show,Integer.parseInt(p[4]));}
		// Cue numbers are 1-based, so index 3 reads steps.get(2). goto starts playback from that
		// cue, while load only writes the cue's channels as a static frame.
		case "load","goto"->{length(p,5);int index=Integer.parseInt(p[4]);List<ShowData.Step>steps=shows.steps(net,show);if(index<1||index>steps.size())throw new IllegalArgumentException("Cue existiert nicht.");shows.stop(net,time,data);data.demo(net,-1);if(p[1].equals("goto"))shows.go(net,show,index,data.get(net).channels(),time);else data.frame(net,steps.get(index-1).channels());}
		default->throw new IllegalArgumentException("Ungueltige Showaktion.");}}
	default->throw new IllegalArgumentException("Ungueltige Pultaktion.");}}
private static void length(String[]p,int n){if(p.length!=n)throw new IllegalArgumentException("Ungueltige Pultaktion.");}
/**
 * If any line in the batch is a takeover, the show is stopped first and initial (the sampled live
 * output) is written, so later lines edit what was visible. "scene save" lines store initial
 * rather than the current frame, flagged by whether a demo is running. Batches of more than 64
 * lines are rejected. Any exception leaves commitEdit unreached.
 */
public static void transaction(LightingData data,ShowData shows,String net,long revision,String commands,long time,List<Integer>initial){data.checkRevision(net,revision);LightingData d=data.copyForEdit();ShowData s=shows.copyForEdit();String[]lines=commands.split("\n",-1);if(lines.length>64)throw new IllegalArgumentException("Zu viele Pultaktionen.");if(Arrays.stream(lines).anyMatch(ConsoleActions::takeover)){s.stop(net,time,d);d.frame(net,initial);}for(String line:lines)if(line.startsWith("scene save ")){String[]x=line.split(" ");if(x.length!=4||!x[2].equals(net))throw new IllegalArgumentException("Ungueltige Szene.");d.saveSceneFrame(net,x[3],initial,d.get(net).demoStart()>=0);}else apply(d,s,net,line,time);data.commitEdit(d,net);shows.commitEdit(s);}
}
