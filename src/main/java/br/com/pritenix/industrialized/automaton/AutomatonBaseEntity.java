/*
 * Runs the base block of a worker-automaton system: it keeps a 32-slot inventory (storage, one
 * module slot, four upgrade slots), an energy buffer, a single fluid tank and one rules profile
 * per specialization. The item in the module slot decides the specialization, and that choice
 * picks which profile settings, configure, setFilter and setVertical read and replace. Workers
 * reach the base through heartbeat, claim, recharge, deposit and depositFluid, each gated on a
 * matching home and, for transfers, on standing near the dock point. Every server tick the base
 * registers itself in the arcane endpoint index, expires worker and claim leases and copies its
 * specialization into the ROLE property of its block cells. The menu reads state only through the
 * packed ContainerData, and saveAdditional/loadAdditional persist everything except leases and the
 * mining-source cache.
 */
package br.com.pritenix.industrialized.automaton;

import br.com.pritenix.industrialized.machine.MachineRelativeFace;
import br.com.pritenix.industrialized.machine.arcane.ArcaneEndpointIndex;
import br.com.pritenix.industrialized.machine.arcane.ArcaneEndpointType;
import br.com.pritenix.industrialized.machine.arcane.NeoForgeArcaneEndpoint;
import br.com.pritenix.industrialized.machine.module.MachineModuleInventoryRules;
import br.com.pritenix.industrialized.machine.module.MachineModuleItem;
import br.com.pritenix.industrialized.machine.module.MachineModuleTarget;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.energy.SimpleEnergyHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.fluid.FluidStacksResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.item.WorldlyContainerWrapper;
import net.neoforged.neoforge.transfer.transaction.RootCommitJournal;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.jetbrains.annotations.Nullable;

public final class AutomatonBaseEntity extends BaseContainerBlockEntity implements WorldlyContainer, NeoForgeArcaneEndpoint {
    /**
     * Slot layout: storage is slots 0..26, MODULE is slot 27 (equal to STORAGE, so it is also the
     * storage count), upgrades are slots 28..31, and SIZE 32 is the total. FILTERS caps the filter
     * entries at nine.
     */
    public static final int STORAGE=27, MODULE=27, UPGRADES=28, UPGRADE_SLOTS=4, SIZE=32, FILTERS=9;
    /**
     * DATA_COUNT must match the highest ContainerData index plus one, which is 34 + 1.
     */
    public static final int CAPACITY=24_000, DATA_COUNT=35;
    private static final int TANK_CAPACITY=16_000;
    private NonNullList<ItemStack> items=NonNullList.withSize(SIZE, ItemStack.EMPTY);
    /**
     * identity is random for a new base but is saved, so home() stays the same across reloads. A
     * null owner means any player may configure the base.
     */
    private UUID identity=UUID.randomUUID(); private @Nullable UUID owner; private boolean enabled=true;
    /**
     * Only ever incremented, by configure button 8; exposed through recallVersion() and saved.
     */
    private long recallVersion;
    /**
     * Positions recorded by rememberSupport; isSupport drops any that no longer hold stone.
     */
    private final Set<BlockPos> supports=new HashSet<>();
    public static final int COPY_DISTANCE=32;
    /**
     * selectedSource only grows and is reduced with floorMod wherever it is used. The
     * Long.MIN_VALUE sentinel forces the first miningSources call to refresh.
     */
    private int selectedSource; private long sourceRefresh=Long.MIN_VALUE;
    private List<AutomatonBaseEntity> sources=List.of();
    /**
     * Holds independent rules per specialization, so swapping the module and back restores the
     * earlier configuration.
     */
    private final EnumMap<AutomatonSpecialization, AutomatonBaseRules> profiles=new EnumMap<>(AutomatonSpecialization.class);
    /**
     * One cached item view per side, filled lazily by itemsFor.
     */
    private final Map<Direction, ResourceHandler<ItemResource>> views=new EnumMap<>(Direction.class);
    /**
     * Target string to lease; a lease lasts 100 ticks after it is taken or renewed.
     */
    private final Map<String, Claim> claims=new HashMap<>();
    /**
     * Worker id to the game time its heartbeat expires; its size is reported as data index 5.
     */
    private final Map<UUID, Long> workers=new HashMap<>();
    private record Claim(UUID worker,long until){}
    /**
     * Stores up to CAPACITY; the second and third constructor arguments cap the amount per insert
     * and per extract call. Every change marks the block entity dirty so the amount is saved.
     */
    private final SimpleEnergyHandler energy=new SimpleEnergyHandler(CAPACITY,512,CAPACITY){@Override protected void onEnergyChanged(int previous){setChanged();}};
    /**
     * Insert-only view shared by energyFor and arcaneEnergy: outside networks can fill the buffer
     * but never drain it. Workers draw energy through recharge, which uses the backing handler
     * directly.
     */
    private final EnergyHandler inputEnergy=new EnergyHandler(){
        @Override public long getAmountAsLong(){return energy.getAmountAsLong();}
        @Override public long getCapacityAsLong(){return energy.getCapacityAsLong();}
        @Override public int insert(int amount,TransactionContext transaction){return energy.insert(amount,transaction);}
        @Override public int extract(int amount,TransactionContext transaction){return 0;}
    };
    /**
     * Fed transaction contexts by onTransfer, so setChanged runs once the outermost transaction
     * commits rather than on every nested step.
     */
    private final RootCommitJournal inventoryJournal=new RootCommitJournal(this::setChanged);
    /**
     * A single slot holding up to TANK_CAPACITY; every change marks the block entity dirty.
     */
    private final FluidStacksResourceHandler tank=new FluidStacksResourceHandler(1,TANK_CAPACITY){@Override protected void onContentsChanged(int slot,FluidStack previous){setChanged();}};
    /**
     * Extract-only view of the tank for outside handlers: insert always returns 0, so fluid enters
     * only through depositFluid.
     */
    private final ResourceHandler<FluidResource> tankOutput=new ResourceHandler<>(){
        @Override public int size(){return 1;}
        @Override public FluidResource getResource(int slot){return tank.getResource(slot);}
        @Override public long getAmountAsLong(int slot){return tank.getAmountAsLong(slot);}
        @Override public long getCapacityAsLong(int slot,FluidResource resource){return tank.getCapacityAsLong(slot,resource);}
        @Override public boolean isValid(int slot,FluidResource resource){return tank.isValid(slot,resource);}
        @Override public int insert(int slot,FluidResource resource,int amount,TransactionContext transaction){return 0;}
        @Override public int extract(int slot,FluidResource resource,int amount,TransactionContext transaction){return tank.extract(slot,resource,amount,transaction);}
    };
    private final ContainerData data=new ContainerData(){
        // Values wider than 16 bits are sent as a low half (even index) and a high half (odd index).
        @Override public int get(int index){
            // Indexes 28 and 29 carry the vertical layer for this home. For example, a layer of -5
            // is 0xFFFFFFFB, sent as 0xFFFB at index 28 and 0xFFFF at index 29; combining low |
            // high << 16 gives -5 again.
            if(index==28||index==29){int layer=settings().vertical().layer(home()),word=index==28?layer:layer>>>16;return word&0xffff;}
            // Indexes 16..27 carry the six area bounds, two words each; the bound number is
            // (index-16)/2. For example, index 19 is the high half of bound 1.
            if(index>=16&&index<28){int b=settings().area(home()).bound((index-16)/2),word=index%2==0?b:b>>>16;return word&0xffff;}
            // Indexes 10..15 carry the X, Y and Z of the selected mining base, or zeros when there
            // is none. For example, index 13 gives (13-10)/2 = 1, which is Y, and being odd it
            // sends the high half.
            if(index>=10&&index<16){var base=selectedMiningBase();int value=base==null?0:switch((index-10)/2){case 0->base.worldPosition.getX();case 1->base.worldPosition.getY();default->base.worldPosition.getZ();};int word=index%2==0?value:value>>>16;return word&0xffff;}
            // Index 9 is a one-based selection so that 0 can mean "no source": with selectedSource
            // 5 and 3 sources, floorMod gives 2, so 3 is sent. Index 34 is the fluid's numeric
            // registry id, not its name.
            return switch(index){case 0->energy.getAmountAsInt(); case 1->specialization().ordinal(); case 2->settings().range(); case 3->settings().filter().mode().ordinal(); case 4->enabled?1:0; case 5->workers.size(); case 6->settings().side().ordinal(); case 7->settings().copiedArea().isPresent()?1:0; case 8->miningSources().size(); case 9->miningSources().isEmpty()?0:Math.floorMod(selectedSource,miningSources().size())+1;
                case 30->settings().vertical().above(); case 31->settings().vertical().below(); case 32->settings().filter().entries().size(); case 33->tank.getAmountAsInt(0); case 34->BuiltInRegistries.FLUID.getId(tank.getResource(0).getFluid()); default->0;};
        }
        // Writes from the menu are ignored; state changes go through the public methods instead.
        @Override public void set(int index,int value){}
        @Override public int getCount(){return DATA_COUNT;}
    };

    public AutomatonBaseEntity(BlockPos position,BlockState state){super(AutomatonContent.BASE_ENTITY.get(),position,state);}

    public void setOwner(UUID owner){this.owner=owner;setChanged();}
    public @Nullable UUID owner(){return owner;}
    public boolean canConfigure(Player player){return owner==null||owner.equals(player.getUUID());}
    public boolean enabled(){return enabled;}
    public long recallVersion(){return recallVersion;}
    public void rememberSupport(BlockPos position){supports.add(position.immutable());setChanged();}
    /**
     * A stale entry is dropped only when its chunk is loaded and the block is no longer stone. A
     * position in an unloaded chunk still counts as a support.
     */
    public boolean isSupport(BlockPos position){if(!supports.contains(position))return false;if(level.hasChunkAt(position)&&!level.getBlockState(position).is(Blocks.STONE)){supports.remove(position);setChanged();return false;}return true;}
    /**
     * Does nothing for specializations that do not break blocks. center is an offset from the
     * base's Y; it is clamped in absolute terms to the world's height and then stored back as an
     * offset. For example, with base Y 64, min Y -64 and center -200: clamp(-136, -64, 319) gives
     * -64, so the stored offset is -128.
     */
    public boolean setVertical(int center,int above,int below){
        if(!specialization().breaksBlocks())return false;
        // The local named level hides the field, which is why the world is read as this.level on
        // this line.
        AutomatonBaseRules current=settings(); int level=Math.clamp((long)worldPosition.getY()+center,this.level.getMinY(),this.level.getMaxY()-1);
        AutomatonWorkArea.Vertical vertical=new AutomatonWorkArea.Vertical(level-worldPosition.getY(),Math.clamp(above,0,AutomatonWorkArea.Vertical.MAX_EXTENT),Math.clamp(below,0,AutomatonWorkArea.Vertical.MAX_EXTENT));
        profiles.put(specialization(),new AutomatonBaseRules(specialization(),current.range(),current.filter(),current.side(),current.copiedArea(),vertical));
        setChanged(); return true;
    }
    /**
     * Computed from the module slot on every call, so any module change switches profiles at once.
     */
    public AutomatonSpecialization specialization(){return AutomatonContent.specialization(items.get(MODULE));}
    public AutomatonUpgrades upgrades(){return upgrades(this);}
    /**
     * Static and based on Container so any container with the same slot layout gives the same
     * result. Battery, servo and fortune add up the stack counts across all upgrade slots; silk
     * touch and fluid are only present or absent.
     */
    public static AutomatonUpgrades upgrades(Container container){
        int battery=0,servo=0,fortune=0; boolean silk=false,fluid=false;
        for(int slot=UPGRADES;slot<UPGRADES+UPGRADE_SLOTS;slot++)if(container.getItem(slot).getItem() instanceof MachineModuleItem module){
            int count=container.getItem(slot).getCount();
            switch(module.type()){case AUTOMATON_BATTERY->battery+=count;case AUTOMATON_SERVO->servo+=count;case AUTOMATON_FORTUNE->fortune+=count;case AUTOMATON_SILK_TOUCH->silk=true;case AUTOMATON_FLUID->fluid=true;default->{}}
        }
        return new AutomatonUpgrades(battery,servo,fortune,silk,fluid);
    }
    /**
     * The slot being replaced is skipped in the scan below, so swapping one upgrade stack for the
     * same kind is allowed. A second copy of a type, or a pairing MachineModuleInventoryRules
     * rejects, is refused.
     */
    public static boolean acceptsUpgrade(Container container,int slot,ItemStack stack){
        if(slot<UPGRADES||slot>=UPGRADES+UPGRADE_SLOTS||!(stack.getItem() instanceof MachineModuleItem requested)||!MachineModuleItem.automatonModule(requested.type())||!requested.supports(MachineModuleTarget.AUTOMATON_BASE))return false;
        for(int other=UPGRADES;other<UPGRADES+UPGRADE_SLOTS;other++)if(other!=slot&&container.getItem(other).getItem() instanceof MachineModuleItem installed&&(installed.type()==requested.type()||!MachineModuleInventoryRules.areCompatible(installed.type(),requested.type())))return false;
        return true;
    }
    /**
     * computeIfAbsent means even a read stores the initial profile for the current specialization.
     */
    public AutomatonBaseRules settings(){return profiles.computeIfAbsent(specialization(),AutomatonBaseRules::initial);}
    /**
     * Workers carry a Home, and equality with this one (identity, dimension and coordinates)
     * decides whether the base serves them.
     */
    public AutomatonBaseRules.Home home(){return new AutomatonBaseRules.Home(identity,level.dimension().identifier().toString(),worldPosition.getX(),worldPosition.getY(),worldPosition.getZ());}
    public boolean hasStorage(){return specialization().hasStorage();}
    public boolean hasTank(){return specialization()==AutomatonSpecialization.LASER;}
    /**
     * acceptsFluid only checks: it needs a LASER base, an empty or matching tank, and room for the
     * whole amount, with nothing moved.
     */
    public FluidResource tankFluid(){return tank.getResource(0);} public int tankAmount(){return tank.getAmountAsInt(0);} public boolean acceptsFluid(FluidResource resource,int amount){return hasTank()&&(tankFluid().isEmpty()||tankFluid().equals(resource))&&tankAmount()+amount<=TANK_CAPACITY;}
    /**
     * Requires a tank, a non-empty positive offer, a role the specialization accepts, a matching
     * home and the worker within 2 blocks of the dock (squared distance 4). The insert runs in its
     * own root transaction, and the amount returned may be less than offered.
     */
    public int depositFluid(WorkerAutomaton worker,FluidResource resource,int amount){if(!hasTank()||resource.isEmpty()||amount<=0||!specialization().accepts(worker.role())||!home().equals(worker.home())||worker.position().distanceToSqr(dock())>4.0)return 0;try(Transaction t=Transaction.openRoot()){int moved=tank.insert(0,resource,amount,t);t.commit();return moved;}}
    /**
     * The side is ignored; null means no fluid handler for bases without a tank.
     */
    public @Nullable ResourceHandler<FluidResource> fluidsFor(@Nullable Direction side){return hasTank()?tankOutput:null;}
    /**
     * Checks a cube of PROTECTED_RADIUS on every axis. The long casts keep the subtraction from
     * overflowing at extreme coordinates.
     */
    public boolean protects(BlockPos position){return Math.abs((long)position.getX()-worldPosition.getX())<=AutomatonWorkArea.PROTECTED_RADIUS&&Math.abs((long)position.getZ()-worldPosition.getZ())<=AutomatonWorkArea.PROTECTED_RADIUS&&Math.abs((long)position.getY()-worldPosition.getY())<=AutomatonWorkArea.PROTECTED_RADIUS;}
    /**
     * Only a server-side COLLECTION base has sources. The list is rebuilt at most every 20 game
     * ticks; the sentinel is tested first, so the subtraction never sees Long.MIN_VALUE. Matches
     * are other MINING bases with an equal owner, where two null owners count as equal.
     */
    private List<AutomatonBaseEntity> miningSources(){
        if(!(level instanceof ServerLevel world)||specialization()!=AutomatonSpecialization.COLLECTION)return List.of();
        if(sourceRefresh==Long.MIN_VALUE||world.getGameTime()-sourceRefresh>=20){
            sourceRefresh=world.getGameTime();
            sources=ArcaneEndpointIndex.discover(world,worldPosition,COPY_DISTANCE).stream()
                    .filter(endpoint->endpoint instanceof AutomatonBaseEntity base&&base!=this&&base.specialization()==AutomatonSpecialization.MINING&&Objects.equals(owner,base.owner))
                    .map(endpoint->(AutomatonBaseEntity)endpoint).toList();
        }
        return sources;
    }
    /**
     * floorMod wraps the ever-growing selectedSource into the current list size.
     */
    private @Nullable AutomatonBaseEntity selectedMiningBase(){var found=miningSources();return found.isEmpty()?null:found.get(Math.floorMod(selectedSource,found.size()));}
    public boolean copyAreaFrom(AutomatonBaseEntity source){
        // The source must be a distinct, live MINING base in the same level with the same owner,
        // within COPY_DISTANCE (distSqr up to 1024), in a loaded chunk, and still the block entity
        // at its own position.
        if(!hasStorage()||source==this||source.level!=level||source.isRemoved()||source.specialization()!=AutomatonSpecialization.MINING||!Objects.equals(owner,source.owner)||source.worldPosition.distSqr(worldPosition)>COPY_DISTANCE*COPY_DISTANCE||!level.hasChunkAt(source.worldPosition)||level.getBlockEntity(source.worldPosition)!=source)return false;
        AutomatonBaseRules old=settings(),copied=source.settings();
        // The copy always goes into the COLLECTION profile, whatever the current specialization.
        // It keeps this base's filter, takes the source's range and side, and resolves the area
        // against the source's home, not this one.
        profiles.put(AutomatonSpecialization.COLLECTION,new AutomatonBaseRules(AutomatonSpecialization.COLLECTION,copied.range(),old.filter(),copied.side(),Optional.of(copied.area(source.home()))));
        setChanged(); return true;
    }
    /**
     * The dock sits 0.25 above the bottom centre, shifted 0.12 to the right of FACING and 0.15
     * toward its back. For example, facing NORTH the right is EAST (+x) and the back is SOUTH
     * (+z), giving an offset of (+0.12, 0.25, +0.15).
     */
    public Vec3 dock(){var right=getBlockState().getValue(AutomatonBaseBlock.FACING).getClockWise();var back=getBlockState().getValue(AutomatonBaseBlock.FACING).getOpposite();return Vec3.atBottomCenterOf(worldPosition).add(right.getStepX()*.12+back.getStepX()*.15,.25,right.getStepZ()*.12+back.getStepZ()*.15);}
    /**
     * Each call extends the worker's presence to 100 ticks from now; serverTick removes it after
     * that.
     */
    public void heartbeat(UUID id){workers.put(id,level.getGameTime()+100);}
    /**
     * Fails only when another worker holds an unexpired lease. The same worker renews its own
     * lease, and an expired lease can be taken over by anyone.
     */
    public boolean claim(String target,UUID worker){long now=level.getGameTime();var current=claims.get(target);if(current!=null&&current.until()>now&&!current.worker().equals(worker))return false;claims.put(target,new Claim(worker,now+100));return true;}
    /**
     * Drops every claim held by this worker at once.
     */
    public void release(UUID worker){claims.values().removeIf(claim->claim.worker().equals(worker));}
    /**
     * Needs a matching home and the worker at the dock, but no role check. A worker gets at most
     * 128 per call, and a negative request becomes 0.
     */
    public int recharge(WorkerAutomaton worker,int requested){if(!home().equals(worker.home())||worker.position().distanceToSqr(dock())>4)return 0;try(Transaction t=Transaction.openRoot()){int moved=energy.extract(Math.min(128,Math.max(0,requested)),t);t.commit();return moved;}}
    /**
     * Returns what did not fit; the base is marked dirty only when the count changed.
     */
    public ItemStack deposit(WorkerAutomaton worker,ItemStack stack){if(!hasStorage()||!specialization().accepts(worker.role())||!home().equals(worker.home())||worker.position().distanceToSqr(dock())>4)return stack;var before=stack.getCount();var leftover=insert(items,STORAGE,stack);if(leftover.getCount()!=before)setChanged();return leftover;}
    /**
     * Two passes over the first capacity slots: pass 0 tops up matching stacks and pass 1 fills
     * empty slots, each up to the stack limit. For example, 100 cobblestone with 50 in slot 0 and
     * slots 1 and 2 empty: pass 0 adds 14 (86 left), then pass 1 puts 64 in slot 1 and 22 in slot
     * 2. Existing stacks grow in place, while offered itself is copied first.
     */
    public static ItemStack insert(List<ItemStack> destination,int capacity,ItemStack offered){var remaining=offered.copy();for(int pass=0;pass<2&&!remaining.isEmpty();pass++)for(int slot=0;slot<capacity&&!remaining.isEmpty();slot++){var existing=destination.get(slot);if(pass==0&&!existing.isEmpty()&&ItemStack.isSameItemSameComponents(existing,remaining)){int capacityLeft=Math.max(0,existing.getMaxStackSize()-existing.getCount());int amount=Math.min(remaining.getCount(),capacityLeft);existing.grow(amount);remaining.shrink(amount);}else if(pass==1&&existing.isEmpty()){int amount=Math.min(remaining.getCount(),remaining.getMaxStackSize());destination.set(slot,remaining.copyWithCount(amount));remaining.shrink(amount);}}return remaining;}

    /**
     * Server only, for players allowed to configure the base and roles its specialization accepts.
     * The new worker is bound to this home and to the owner, or to the activating player when the
     * base has no owner.
     */
    public boolean activate(Player player,AutomatonSpecialization.Worker role){
        if(!(level instanceof ServerLevel world)||!canConfigure(player))return false;
        if(!specialization().accepts(role)){player.sendOverlayMessage(Component.translatable("message.arcane_realms_industrialized.automaton.wrong_base"));return false;}
        var worker=AutomatonContent.type(role).create(world,EntitySpawnReason.MOB_SUMMONED);if(worker==null)return false;Vec3 dock=dock();
        worker.bind(home(),owner==null?player.getUUID():owner);
        // Tries the dock first and then its eight neighbours, needing a loaded floor inside the
        // world border with a sturdy top one block below the base. The first spot free of block
        // collisions and living entities is used. If none qualifies, control falls through to the
        // dock_blocked message.
        for(int[] offset:new int[][]{{0,0},{0,-1},{-1,0},{1,0},{0,1},{-1,-1},{1,-1},{-1,1},{1,1}}){Vec3 candidate=dock.add(offset[0],0,offset[1]);BlockPos floor=BlockPos.containing(candidate.x,worldPosition.getY()-1,candidate.z);if(!world.hasChunkAt(floor)||!world.getWorldBorder().isWithinBounds(floor)||!world.getBlockState(floor).isFaceSturdy(world,floor,Direction.UP))continue;worker.setPos(candidate);if(world.noCollision(worker,worker.getBoundingBox())&&world.getEntities(worker,worker.getBoundingBox(),entity->entity instanceof LivingEntity).isEmpty())return world.addFreshEntity(worker);}
        player.sendOverlayMessage(Component.translatable("message.arcane_realms_industrialized.automaton.dock_blocked"));return false;
    }

    /**
     * Slots past the end of the stored list read as no filter.
     */
    public String filter(int slot){var entries=settings().filter().entries();return slot<entries.size()?entries.get(slot):"";}
    /**
     * Block-breaking specializations store block ids, so the icon goes through the block's item.
     * An unparseable id gives an empty stack.
     */
    public ItemStack filterIcon(int slot){Identifier id=Identifier.tryParse(filter(slot));if(id==null)return ItemStack.EMPTY;return new ItemStack(specialization().breaksBlocks()?BuiltInRegistries.BLOCK.getValue(id).asItem():BuiltInRegistries.ITEM.getValue(id));}
    public boolean setFilter(int slot,ItemStack stack){
        if(slot<0||slot>=FILTERS||specialization()==AutomatonSpecialization.NONE)return false;
        // An empty stack clears the slot. Block-breaking specializations accept only BlockItems
        // and store the block id; anything else makes id null and the call fails.
        String id=stack.isEmpty()?"":specialization().breaksBlocks()?stack.getItem() instanceof BlockItem item?BuiltInRegistries.BLOCK.getKey(item.getBlock()).toString():null:BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();if(id==null)return false;
        // The list stays compact: clearing removes the entry and shifts later ones down, and
        // setting past the end appends. For example, with 2 entries, setting slot 5 stores the id
        // as entry 2.
        ArrayList<String> entries=new ArrayList<>(settings().filter().entries());if(slot<entries.size())if(id.isEmpty())entries.remove(slot);else entries.set(slot,id);else if(!id.isEmpty())entries.add(id);
        var current=settings();profiles.put(specialization(),new AutomatonBaseRules(specialization(),current.range(),new AutomatonTargetFilter(current.filter().mode(),entries),current.side(),current.copiedArea(),current.vertical()));setChanged();return true;
    }
    /**
     * Buttons: 0/1 change range within MIN_RANGE..MAX_RANGE and drop any copied area; 2 flips
     * whitelist/blacklist; 3 toggles enabled; 4 cycles the side (block breakers only); 5 advances
     * the mining-source selection; 6 copies its area; 7 clears the copy; 8 disables and bumps
     * recallVersion; 9..12 shift the layer by -1, +1, -8, +8; 13 recentres it; 14..17 adjust
     * above/below, with setVertical doing the clamping. Cases that return early skip the rebuild
     * below.
     */
    public boolean configure(int button){var old=settings();int range=old.range();AutomatonTargetFilter.Mode mode=old.filter().mode();AutomatonWorkArea.Side side=old.side();Optional<AutomatonWorkArea> copied=old.copiedArea();switch(button){case 0->{range=Math.max(AutomatonBaseRules.MIN_RANGE,range-1);copied=Optional.empty();} case 1->{range=Math.min(AutomatonBaseRules.MAX_RANGE,range+1);copied=Optional.empty();} case 2->mode=mode==AutomatonTargetFilter.Mode.WHITELIST?AutomatonTargetFilter.Mode.BLACKLIST:AutomatonTargetFilter.Mode.WHITELIST; case 3->enabled=!enabled; case 4->{if(!specialization().breaksBlocks())return false;side=side.next();} case 5->{if(!hasStorage())return false;selectedSource++;setChanged();return true;} case 6->{AutomatonBaseEntity source=selectedMiningBase();return source!=null&&copyAreaFrom(source);} case 7->{if(!hasStorage())return false;copied=Optional.empty();} case 8->{enabled=false;recallVersion++;setChanged();return true;} case 9,10,11,12->{var vertical=old.vertical();int delta=button==9?-1:button==10?1:button==11?-8:8;return setVertical(vertical.offset()+delta,vertical.above(),vertical.below());} case 13->{var vertical=old.vertical();return setVertical(0,vertical.above(),vertical.below());} case 14,15->{var vertical=old.vertical();return setVertical(vertical.offset(),vertical.above()+(button==14?-1:1),vertical.below());} case 16,17->{var vertical=old.vertical();return setVertical(vertical.offset(),vertical.above(),vertical.below()+(button==16?-1:1));} default->{return false;}}
        // Rebuilds the current profile, keeping its filter entries and vertical settings.
        profiles.put(specialization(),new AutomatonBaseRules(specialization(),range,new AutomatonTargetFilter(mode,old.filter().entries()),side,copied,old.vertical()));
        setChanged();return true;
    }

    /**
     * The side is ignored; every side gets the same insert-only energy view.
     */
    public EnergyHandler energyFor(@Nullable Direction side){return inputEnergy;}
    /**
     * A null side is cached as DOWN. The wrapper follows the WorldlyContainer rules below, so
     * outside handlers can only pull from the storage slots; null is returned when there is no
     * storage.
     */
    public ResourceHandler<ItemResource> itemsFor(@Nullable Direction side){return !hasStorage()?null:views.computeIfAbsent(side==null?Direction.DOWN:side,direction->new WorldlyContainerWrapper(this,direction));}
    public static void serverTick(Level level,BlockPos position,BlockState state,AutomatonBaseEntity base){
        if(!(level instanceof ServerLevel world))return;
        // Registering every tick keeps the base discoverable by miningSources and the arcane
        // network.
        ArcaneEndpointIndex.register(world,base);
        // A MINING base keeps nothing in storage: any stack found there is dropped above the block
        // and the slot is emptied.
        if(base.specialization()==AutomatonSpecialization.MINING)for(int slot=0;slot<STORAGE;slot++){ItemStack stack=base.items.get(slot);if(!stack.isEmpty()){Containers.dropItemStack(world,position.getX()+0.5,position.getY()+1,position.getZ()+0.5,stack.copy());base.items.set(slot,ItemStack.EMPTY);base.setChanged();}}
        // Leases whose expiry time has passed are dropped here; claim itself also ignores expired
        // leases.
        base.workers.values().removeIf(until->until<level.getGameTime());base.claims.values().removeIf(claim->claim.until()<level.getGameTime());
        int specialization=base.specialization().ordinal();
        // When ROLE differs from the specialization ordinal, each of the four cells is updated,
        // but only if its chunk is loaded and it is still this block.
        if(state.getValue(AutomatonBaseBlock.ROLE)!=specialization)for(int part=0;part<4;part++){BlockPos cell=AutomatonBaseBlock.cell(position,state.getValue(AutomatonBaseBlock.FACING),part);if(level.hasChunkAt(cell)&&level.getBlockState(cell).is(state.getBlock()))level.setBlock(cell,level.getBlockState(cell).setValue(AutomatonBaseBlock.ROLE,specialization),Block.UPDATE_ALL);}
    }
    @Override public int getContainerSize(){return SIZE;} @Override protected NonNullList<ItemStack> getItems(){return items;} @Override protected void setItems(NonNullList<ItemStack> values){items=values;}
    /**
     * Precedence groups this as (storage and slot 0..26), or a module slot taking a stack with a
     * specialization, or an accepted upgrade.
     */
    @Override public boolean canPlaceItem(int slot,ItemStack stack){return hasStorage()&&slot>=0&&slot<STORAGE||slot==MODULE&&AutomatonContent.specialization(stack)!=AutomatonSpecialization.NONE||acceptsUpgrade(this,slot,stack);}
    /**
     * Only storage slots are exposed to sides, and none at all when the specialization has no
     * storage.
     */
    @Override public int[] getSlotsForFace(Direction side){return hasStorage()?IntStream.range(0,STORAGE).toArray():new int[0];}
    /**
     * Automation can never insert through a face; storage fills only through deposit and the menu.
     */
    @Override public boolean canPlaceItemThroughFace(int slot,ItemStack stack,@Nullable Direction side){return false;}
    @Override public boolean canTakeItemThroughFace(int slot,ItemStack stack,Direction side){return hasStorage()&&slot>=0&&slot<STORAGE;}
    /**
     * Passes each transfer's transaction to the journal so the dirty flag follows commits.
     */
    public void onTransfer(int slot,int amount,TransactionContext transaction){inventoryJournal.updateSnapshots(transaction);}
    @Override protected Component getDefaultName(){return Component.translatable("block.arcane_realms_industrialized.automaton_base");}
    /**
     * Hands the menu the packed ContainerData above, which is how it reads state.
     */
    @Override protected AbstractContainerMenu createMenu(int id,Inventory inventory){return new AutomatonBaseMenu(id,inventory,this,data,ContainerLevelAccess.create(level,worldPosition));}
    /**
     * Writes the inventory, identity, owner (omitted when null), energy, enabled, tank,
     * recallVersion and path supports.
     */
    @Override protected void saveAdditional(ValueOutput output){super.saveAdditional(output);ContainerHelper.saveAllItems(output,items);output.store("BaseIdentity",UUIDUtil.CODEC,identity);output.storeNullable("Owner",UUIDUtil.CODEC,owner);output.putInt("Energy",energy.getAmountAsInt());output.putBoolean("Enabled",enabled);tank.serialize(output.child("Tank"));output.putLong("RecallVersion",recallVersion);output.store("PathSupports",BlockPos.CODEC.listOf(),List.copyOf(supports));
        // Every specialization is written, using initial rules for ones never touched, so a load
        // always finds each profile. The copied area is written as B0..B5 only when present.
        for(var specialization:AutomatonSpecialization.values()){var rules=profiles.getOrDefault(specialization,AutomatonBaseRules.initial(specialization));var child=output.child(specialization.id());child.putString("Side",rules.side().name());child.putInt("LayerOffset",rules.vertical().offset());child.putInt("LayerAbove",rules.vertical().above());child.putInt("LayerBelow",rules.vertical().below());rules.copiedArea().ifPresent(area->{var bounds=child.child("CopiedArea");for(int index=0;index<6;index++)bounds.putInt("B"+index,area.bound(index));});child.putInt("Range",rules.range());child.putString("Mode",rules.filter().mode().name());child.store("Filters",Codec.STRING.listOf(),rules.filter().entries());}
    }
    /**
     * items is replaced with a fresh SIZE list before loading, so slots absent from the data come
     * back empty. Stored energy is clamped to 0..CAPACITY.
     */
    @Override protected void loadAdditional(ValueInput input){super.loadAdditional(input);items=NonNullList.withSize(SIZE,ItemStack.EMPTY);ContainerHelper.loadAllItems(input,items);identity=input.read("BaseIdentity",UUIDUtil.CODEC).orElseGet(UUID::randomUUID);owner=input.read("Owner",UUIDUtil.CODEC).orElse(null);energy.set(Math.clamp(input.getIntOr("Energy",0),0,CAPACITY));enabled=input.getBooleanOr("Enabled",true);profiles.clear();tank.deserialize(input.childOrEmpty("Tank"));recallVersion=input.getLongOr("RecallVersion",0);supports.clear();supports.addAll(input.read("PathSupports",BlockPos.CODEC.listOf()).orElse(List.of()));
        // The copied area is read back only for COLLECTION. Range and extents are clamped; the
        // layer offset is not. A bad Mode or Side name makes valueOf throw, and that profile falls
        // back to the default range and an empty whitelist.
        for(var specialization:AutomatonSpecialization.values()){var child=input.childOrEmpty(specialization.id());try{var mode=AutomatonTargetFilter.Mode.valueOf(child.getStringOr("Mode",AutomatonTargetFilter.initial(specialization).mode().name()));var copied=Optional.<AutomatonWorkArea>empty();if(specialization==AutomatonSpecialization.COLLECTION&&child.child("CopiedArea").isPresent()){var bounds=child.childOrEmpty("CopiedArea");copied=Optional.of(new AutomatonWorkArea(bounds.getIntOr("B0",0),bounds.getIntOr("B1",0),bounds.getIntOr("B2",0),bounds.getIntOr("B3",0),bounds.getIntOr("B4",0),bounds.getIntOr("B5",0)));}profiles.put(specialization,new AutomatonBaseRules(specialization,Math.clamp(child.getIntOr("Range",AutomatonBaseRules.DEFAULT_RANGE),AutomatonBaseRules.MIN_RANGE,AutomatonBaseRules.MAX_RANGE),new AutomatonTargetFilter(mode,child.read("Filters",Codec.STRING.listOf()).orElse(List.of())),AutomatonWorkArea.Side.valueOf(child.getStringOr("Side","NORTH")),copied,new AutomatonWorkArea.Vertical(child.getIntOr("LayerOffset",0),Math.clamp(child.getIntOr("LayerAbove",AutomatonWorkArea.Vertical.DEFAULT_EXTENT),0,AutomatonWorkArea.Vertical.MAX_EXTENT),Math.clamp(child.getIntOr("LayerBelow",AutomatonWorkArea.Vertical.DEFAULT_EXTENT),0,AutomatonWorkArea.Vertical.MAX_EXTENT))));}catch(IllegalArgumentException ignored){profiles.put(specialization,new AutomatonBaseRules(specialization,AutomatonBaseRules.DEFAULT_RANGE,new AutomatonTargetFilter(AutomatonTargetFilter.Mode.WHITELIST,List.of())));}}
        // Leases and the source cache are runtime state and start empty after each load.
        claims.clear();workers.clear();sourceRefresh=Long.MIN_VALUE;sources=List.of();
    }

    @Override
    public BlockPos arcaneEndpointPosition() {
        return worldPosition;
    }

    @Override
    public boolean isArcaneEndpointLoaded() {
        // An endpoint counts as loaded only while it has a level, its chunk is loaded and it is
        // not removed.
        return level != null && level.hasChunkAt(worldPosition) && !isRemoved();
    }

    @Override
    public ArcaneEndpointType arcaneEndpointType() {
        return ArcaneEndpointType.AUTOMATON_BASE;
    }

    @Override
    public Direction arcaneWorldFace(MachineRelativeFace face) {
        // Relative faces turn with the block's FACING.
        return face.toWorld(getBlockState().getValue(AutomatonBaseBlock.FACING));
    }

    @Override
    public EnergyHandler arcaneEnergy(MachineRelativeFace face) {
        return inputEnergy;
    }

    @Override
    public ResourceHandler<ItemResource> arcaneItemInput(MachineRelativeFace face) {
        // The network gets no item input; storage fills only through deposit and the menu.
        return null;
    }

    @Override
    public ResourceHandler<ItemResource> arcaneItemOutput(MachineRelativeFace face) {
        // Uses the same cached side wrapper as itemsFor, so it is null for bases without storage.
        return itemsFor(arcaneWorldFace(face));
    }

    @Override
    public ResourceHandler<FluidResource> arcaneFluidOutput(MachineRelativeFace face) {
        // Non-null only for tank bases, and then insert always returns 0.
        return fluidsFor(arcaneWorldFace(face));
    }
}
