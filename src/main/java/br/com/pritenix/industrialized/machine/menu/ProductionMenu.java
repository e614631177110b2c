/*
 * Builds one menu class for every production station, with the layout taken from the station:
 * input slots, one output slot, two module slots, then the player's 36 inventory slots, plus 23
 * synced integers. A configuration page decides which slots are active. Button ids either switch
 * the page or are handed to the block entity. Shift-clicking moves items between the machine and
 * the player, aiming at inputs on the main page and at module slots on the modules page.
 */
package br.com.pritenix.industrialized.machine.menu;

import br.com.pritenix.industrialized.machine.ProductionStation;
import br.com.pritenix.industrialized.machine.block.entity.ProductionBlockEntity;
import br.com.pritenix.industrialized.machine.registry.ProductionRegistries;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class ProductionMenu extends AbstractContainerMenu {
 public static final int PAGE_MAIN = 0, PAGE_ENERGY = 1, PAGE_ITEMS = 2, PAGE_MODULES = 30;
 public static final int TOGGLE_OVERCLOCK = 3;
 public static final int ENERGY_SIDE_BUTTON_START = 10, DISABLE_ALL_ENERGY = 16;
 public static final int ITEM_SIDE_BUTTON_START = 20, DISABLE_ALL_ITEMS = 26;
 public static final int PROCESS_Y = 46, ASSEMBLY_PROCESS_Y = 64, OUTPUT_X = 132, INVENTORY_X = 8, INVENTORY_Y = 104, ASSEMBLY_INVENTORY_Y = 120;
 public static final int FIRST_GENERIC_X = 44, SECOND_GENERIC_X = 70, MODULE_Y = 42;
 private final ProductionStation station;
 private final Container machine;
 private final ContainerData data;
 private final ContainerLevelAccess access;
 /**
  * Starts at PAGE_MAIN (0) and holds only one of the four page ids, because both setters filter to
  * them.
  */
 private int configurationPage;

 public ProductionMenu(ProductionStation station, int id, Inventory player) {
  this(station,id,player,new SimpleContainer(station.slots()),new SimpleContainerData(23),ContainerLevelAccess.NULL);
 }

 public ProductionMenu(ProductionStation station, int id, Inventory player, Container machine, ContainerData data, ContainerLevelAccess access) {
  super(ProductionRegistries.MENUS.get(station).get(),id);
  this.station=station; this.machine=machine; this.data=data; this.access=access;
  // Throws if the container has fewer slots than the station needs or the data fewer than 23
  // values.
  checkContainerSize(machine,station.slots()); checkContainerDataCount(data,23);
  machine.startOpen(player.player);
  // Inputs fill container and menu indices from 0 up to, but not including, the output slot.
  for(int index=0;index<station.outputSlot();index++){
   // Copied into an effectively final local so the anonymous slot can capture it.
   int slot=index;
   addSlot(new Slot(machine,index,inputX(station,index),inputY(station,index)){
    @Override public boolean mayPlace(ItemStack stack){return machine.canPlaceItem(slot,stack);}
    @Override public boolean isActive(){return configurationPage==PAGE_MAIN;}
    // When the station has a tool, its tool slot holds a single item.
    @Override public int getMaxStackSize(){return station.hasTool()&&slot==station.toolSlot()?1:super.getMaxStackSize();}
   });
  }
  addSlot(new Slot(machine,station.outputSlot(),OUTPUT_X,outputY(station)){
   @Override public boolean mayPlace(ItemStack stack){return false;}
   @Override public boolean isActive(){return configurationPage==PAGE_MAIN;}
  });
  // The two module slots are active only on the modules page; the supplier lets them read the live
  // page value.
  for(int index=0;index<2;index++) addSlot(new MachineModuleSlot(machine,station.firstModuleSlot()+index,index==0?FIRST_GENERIC_X:SECOND_GENERIC_X,MODULE_Y,station.firstModuleSlot(),station.secondModuleSlot(),-1,
   station.moduleTarget(),() -> configurationPage==PAGE_MODULES));
  // Player slots come after every machine slot, so the first one sits at menu index
  // station.slots(), which quickMoveStack uses as its start.
  for(int row=0;row<3;row++) for(int col=0;col<9;col++) addSlot(new PlayerInventorySlot(player,col+row*9+9,INVENTORY_X+col*18,inventoryY(station)+row*18));
  for(int col=0;col<9;col++) addSlot(new PlayerInventorySlot(player,col,INVENTORY_X+col*18,inventoryY(station)+58));
  addDataSlots(data);
 }
 /**
  * Assembly bench inputs form a three-column grid (index 4 gives x 30 + 1*18 = 48), every magmatic
  * purifier input sits at x 60, and other stations space inputs 24 apart (index 2 gives 84).
  */
 public static int inputX(ProductionStation station,int index){return station==ProductionStation.ASSEMBLY_BENCH?30+index%3*18:station==ProductionStation.MAGMATIC_PURIFIER?60:36+index*24;}
 public static int inputY(ProductionStation station,int index){return PROCESS_Y+(station==ProductionStation.ASSEMBLY_BENCH?(index/3)*18:0);}
 public static int outputY(ProductionStation station){return station==ProductionStation.ASSEMBLY_BENCH?ASSEMBLY_PROCESS_Y:PROCESS_Y;}
 public static int inventoryY(ProductionStation station){return station==ProductionStation.ASSEMBLY_BENCH?ASSEMBLY_INVENTORY_Y:INVENTORY_Y;}
 public static boolean showsInventory(int page){return page==PAGE_MAIN||page==PAGE_MODULES;}
 public int configurationPage(){return configurationPage;}
 /**
  * Unlike clickMenuButton, an unknown id here leaves the page unchanged.
  */
 public void setClientConfigurationPage(int page){if(page==PAGE_MAIN||page==PAGE_ENERGY||page==PAGE_ITEMS||page==PAGE_MODULES)configurationPage=page;}
 public ProductionStation station(){return station;}
 public int data(int index){return data.get(index);}
 @Override public boolean stillValid(Player player){return stillValid(access,player,ProductionRegistries.BLOCKS.get(station).get());}
 @Override public void removed(Player player){super.removed(player);machine.stopOpen(player);}
 @Override public boolean clickMenuButton(Player player,int id){
  if(!stillValid(player))return false;
  // Page ids 0, 1, 2 and 30 switch the page; they do not overlap the overclock id 3 or the
  // side-button ranges from 10 and 20.
  if(id==PAGE_MAIN||id==PAGE_ENERGY||id==PAGE_ITEMS||id==PAGE_MODULES){configurationPage=id;return true;}
  // Every other id goes to the block entity; with a plain container it is refused.
  return machine instanceof ProductionBlockEntity entity&&entity.handleButton(id);
 }
 @Override public ItemStack quickMoveStack(Player player,int index){
  if(index<0||index>=slots.size())return ItemStack.EMPTY;
  // Hidden and empty slots refuse shift-click; on the energy and items pages every slot is
  // inactive, so nothing moves.
  Slot slot=slots.get(index); if(!slot.isActive()||!slot.hasItem())return ItemStack.EMPTY;
  ItemStack moving=slot.getItem(), original=moving.copy();
  int start=station.slots(); boolean moved;
  // Machine slots move into the 36 player slots, filling from the hotbar end.
  if(index<start)moved=moveItemStackTo(moving,start,start+36,true);
  else{
   // Player items go to module slots on the modules page or to inputs on the main page, with each
   // target slot's mayPlace still applied.
   moved=configurationPage==PAGE_MODULES?moveItemStackTo(moving,station.firstModuleSlot(),station.slots(),false):configurationPage==PAGE_MAIN&&moveItemStackTo(moving,0,station.outputSlot(),false);
   // If that fails, main-row items fall back to the hotbar and hotbar items to the main rows.
   if(!moved)moved=index<start+27?moveItemStackTo(moving,start+27,start+36,false):moveItemStackTo(moving,start,start+27,false);
  }
  // Any successful move returns the original copy, without comparing counts.
  if(!moved)return ItemStack.EMPTY; if(moving.isEmpty()) slot.set(ItemStack.EMPTY); else slot.setChanged(); slot.onTake(player,moving); return original;
 }
 private final class PlayerInventorySlot extends Slot { private PlayerInventorySlot(Container container,int slot,int x,int y){super(container,slot,x,y);} @Override public boolean isActive(){ return showsInventory(configurationPage);} }
}
