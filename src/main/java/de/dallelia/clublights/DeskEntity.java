// PLACEHOLDER (compile only): to be written from its callers.
package de.dallelia.clublights;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
public class DeskEntity extends HeadEntity {
  public ConsolePower consolePower; public boolean resumeAfterPowerLoss; public long controlRevision; public int[] output;
  public String fixtureList="", showNames="", showInfo="", selectedShow="", sceneNames="", floorGroups="", followStates="", autoSettings="";
  public DeskEntity(BlockPos p, BlockState s){super(p,s);}
  public boolean ready(){return true;} public void togglePower(){} public void updateStartup(ServerLevel l, boolean s){} public void powerLost(ServerLevel l){}
}
