/*
 * Wraps one natively loaded and opened record view behind synchronized Java methods. The
 * constructor loads the view by its trimmed id to get the rvh handle and opens an instance on the
 * parent link to get the view handle; later native calls pass both handles. Each public instance
 * method except removeNotificationListener checks the disposed flag first, and many native calls
 * are bracketed by the program's vnLock/vnUnlock pair. Record navigation keeps its own state
 * (fetch direction, stored filter, ascending flag, order key and whether a fetch may return the
 * current record) so goNext/goPrev can re-browse and skip records already seen. Native
 * notifications reach listeners through notify, and post/process can run on a shared pool, with
 * static maps keyed by the program's PIB routing new meters to thread or meter listeners.
 */
package com.zenvonor.accpac.sm;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.jcip.annotations.NotThreadSafe;

@NotThreadSafe
public class View {

	static {
		// A4wapi.force() is called before viewStatic, the first native call of this class; the
		// Meter listener registered below is what connects meters created during post or process
		// to the two PIB-keyed maps.
		A4wapi.force();
		viewStatic();
		// The shared pool runs post(listener) and process(listener) for every view; once
		// shutdownExecutor has been called, the executor rejects further tasks.
		exec=Executors.newFixedThreadPool(20);
		
		// Both maps are keyed by the program's PIB, so at most one thread listener and one metered
		// view are held per program at a time; a second put for the same PIB replaces the first.
		threadListeners=Collections.synchronizedMap(new HashMap<Integer, ThreadEventListener>());
		viewsWaitingOnMeters = Collections.synchronizedMap(new HashMap<Integer, View>());
		Meter.addCMeterListener(new ViewCMeterListener());
	}

	private static final ExecutorService exec;
	
//Format and classes
public static final class OpenDirectives {
	/**
	 * Bit flags passed to open; InstanceNotify must be set for addNotificationListener to succeed
	 * and for isNotification to return true.
	 */
	public static final int
		None=0,
		InstanceOpen=1,
		InstanceNotify=2;
}
public static final class OpenModes {
	/**
	 * The flags leave the low six bits free because the constructor adds the prefetch count (0 to
	 * 63) into modes, which getInstancePrefetch reads back with modes&63.
	 */
	public static final int
		None=0,
		Readonly=64,
		UnRevisioned=128,
		UnValidated=256,
		Raw=512,
		NoInherit=2048,
		Immediate=32768;
	/**
	 * NoCascade is not public, but getInstanceNoncascading still tests that bit in whatever modes
	 * value was passed to the constructor.
	 */
	private static final int
		NoCascade=1024;
}

public static final class Protocol {
	/**
	 * Values for reading getInstanceProtocol; each Mask covers one group, e.g. MaskBasic 112 is
	 * 16+32+64, so (protocol&MaskBasic)==BasicDetail tests the basic kind, and MaskSubclass 28672
	 * covers SubclassJoin 12288.
	 */
	public static final int
		BasicFlat=0,
		BasicBatch=16,
		BasicHeader=32,
		BasicDetail=48,
		BasicSuper=64,
		RevisionNone=0,
		RevisionSequenced=128,
		RevisionOrdered=256,
		GenerateKey=1024,
		HeaderMustExist=2048,
		SubclassNone=0,
		SubclassOverride=4096,
		SubclassAlter=8192,
		SubclassJoin=12288,
		MaskBasic=112,
		MaskRevision=896,
		MaskSubclass=28672,
		MaskSegmentsAdded=15;
}

/**
 * Read-only wrapper over the five permission bits from viewSecurity or from a security
 * notification.
 */
public static final class Security {
	private static final int 
		Add=1,
		Modify=2,
		Delete=4,
		Inquire=8,
		Post=16;
	
	private int value;
	
	private Security(int value){
		// Only the low five bits (Add 1 through Post 16) may be set; e.g. 10 is 8+2, so getInquire
		// and getModify are true. The check runs only with assertions enabled.
		assert value==(value&31);
		this.value=value;
	}
	
	public boolean getAdd(){ return 0!=(value&Add); }
	public boolean getDelete(){ return 0!=(value&Delete); }
	public boolean getInquire(){ return 0!=(value&Inquire); }
	public boolean getModify(){ return 0!=(value&Modify); }
	public boolean getPost(){ return 0!=(value&Post); }
	
}

/**
 * Java order matches native order except Posting: ordinals 0 to 6 pass through unchanged, Posting
 * maps to native 10, and native 7, 8, 9 or anything else outside 0..6 and 10 throws
 * IllegalArgumentException.
 */
public static enum SystemAccess {
	//with 10 being the exception
	Normal,
	Import,
	Export,
	IntegrityCheck,
	Macro,
	Activation,
	Conversion,
	Posting;
	
	private int getNativeOfEnum() {
		int o=ordinal();
		// E.g. Conversion has ordinal 6 and returns 6; Posting has ordinal 7 and returns 10.
		return (o<7)?o:10;
	}
	private static SystemAccess getEnumOfNative(int value){ 
		if(value==10) return values()[7];
		if(0<=value && value <=6) return values()[value];
		throw new IllegalArgumentException();
	}
}

/**
 * Maps by ordinal both ways; a native value other than 0 or 1 makes values()[value] throw
 * ArrayIndexOutOfBoundsException.
 */
public static enum ReferentialIntegrity {
	None,Cascade;
	private int getNativeOfEnum() { return ordinal(); }
	private static ReferentialIntegrity getEnumOfNative(int value){ 
		return values()[value];
	}
}

public static enum RotoType{
	View, ViewSubclass, ViewStub;
	/**
	 * Native type codes start at 1: 1 is View and 3 is ViewStub; 0 or anything above 3 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static RotoType getEnumOfNative(int value) {return values()[value-1]; }
}

/**
 * The ordinal (0, 1 or 2) is passed as the native mode by recordGenerate.
 */
public static enum RecordGenerateMode {
	NoInsert, Insert, DelayKey;
	private int getNativeOfEnum() { return ordinal(); }
}

public static enum FilterOrigin {
	FromStart, FromCurrent
}

enum EventReason {
	Init,
	AddNew,
	Delete,
	Fetch,
	FetchLock,
	GoTop,
	GoBottom,
	FieldChange,
	Read,
	GoNext,
	BlkPut,
	GoToBookmark,
	ReadLock,
	GoPrev,
	Update,
	Refresh,
	Cancel,
	RecorNotFound,
	Other
}

//View fields
private final int modes;
/**
 * Kept so addNotificationListener and isNotification can test InstanceNotify.
 */
private final int directives;
//hpib not defined statically - depends on DBLink
private final DBLink parentDBLink;
/**
 * Trimmed view id; autocompose matches composeList entries against this field of each candidate
 * view.
 */
private final String name;
private final ViewFields fields;
private final ViewKeys keys;
/**
 * Ids read once at construction; compose and autocompose size their native arrays from its length.
 */
private final String[] composeList;
/**
 * Set by process(MeterEventListener) and attached by ViewCMeterListener to each meter created for
 * this view's PIB while that call is registered; the field is not cleared afterwards.
 */
private MeterEventListener meterEventListener;
private static final Map<Integer,ThreadEventListener> threadListeners;
private static final Map<Integer,View> viewsWaitingOnMeters;
private static final class ViewCMeterListener implements CMeterListener {
	/**
	 * Either target may be absent: the meter goes to the thread listener of an asynchronous
	 * post/process on that PIB and is also wired to a view waiting in process(MeterEventListener).
	 */
	public void newCMeter(Meter m, int hpib) {
		ThreadEventListener l=threadListeners.get(hpib);
		if(l!=null) l.meterAdded(m);
		
		View v=viewsWaitingOnMeters.get(hpib);
		if(v!=null) m.addEventListener(v.meterEventListener);
	}
}

private int globalRef=0;
static final int SIZEOF_FLDDESC=32;

/**
 * notify delivers events to these listeners in the order they were added.
 */
private final List<NotificationListener> vnListeners=new LinkedList<NotificationListener>();
private NotificationStatus notificationStatus=NotificationStatus.AcceptAll;
/**
 * Index of the key the native view is ordered on; internalPutOrder sets it to -1 while its native
 * call runs, and getOrder throws while it is negative.
 */
private int orderKeyNumber=0;
private boolean disposed=false;

private enum FetchDirection {
	Unknown,
	Forward,
	Backward;
	boolean isKnown(){
		return this!=Unknown;
	}
	boolean isForward(){
		if(this==Unknown) throw new IllegalStateException("the direction is not known");
		return this==Forward;
	}
}
/**
 * Direction the native cursor was last browsed in; null before any browse and Unknown both differ
 * from Forward and Backward, so the next goNext/goPrev re-browses.
 */
private FetchDirection fetchDirection; 
/**
 * Encoded filter reused by every re-browse in changeFetchDirection.
 */
private byte[] browseFilter;
private boolean browseIsAscending=true;
/**
 * When true, a goNext/goPrev whose first fetch lands on the current primary key keeps that record;
 * when false it fetches once more to move past it. Each goNext/goPrev resets it to false.
 */
private boolean browseReturnsCurrent=true;
private int lastReturnCode=0;

private Date templateDate;
private String templateVersion;


//Native view handles
private final int view;
/**
 * rvh comes from load and view from open; both are passed to nearly every native call and are
 * closed and unloaded by dispose.
 */
private final int rvh;

//PUBLIC
public View(DBLink parent, String rid, int modes, int prefetch, int directives){
	// Prefetch must fit the low six bits, and since it is added rather than OR-ed the caller's
	// modes must leave those bits clear; e.g. Readonly 64 plus prefetch 5 gives 69, and
	// getInstancePrefetch returns 5.
	if(prefetch<0 || prefetch>63) throw new IllegalArgumentException();
	modes+=prefetch;
	
	name=rid.trim();
	parentDBLink=parent;
	this.modes=modes;
	this.directives=directives;
	globalRef=0;
	// load needs the program's PIB; open then creates an instance on this link's id.
	int hpib=parentDBLink.getParent().getPIB();
	rvh=load(hpib,name);
	view=open(rvh, hpib, parentDBLink.getLinkid(),modes,directives);
	try {
		// A ViewException from either call is swallowed, leaving templateDate and/or
		// templateVersion null; a null version makes supportsETag return false.
		this.templateDate=A4wapi.fromA4wDate(getViewTemplateDate(rvh),0);
		this.templateVersion=getViewTemplateVersion(rvh);
	} catch (ViewException e) {
	}
	composeList=getComposeList(rvh, view);
	fields=new ViewFields(this);
	keys=new ViewKeys(this);
	// registerView pairs with unregisterView in dispose; a dispose for reason Parent skips the
	// unregister.
	parentDBLink.registerView(this);
	
	// Starts as the encoding of an empty filter, so a re-browse before any browse or filterSelect
	// runs unfiltered.
	browseFilter=getNativeFilter(null);
}

public View(Program program, String rid, int modes, int prefetch,
		int directives) {
	// The program picks the link from the view id before the main constructor runs.
	this(program.getLinkForView(rid), rid, modes, prefetch, directives);
}
	
public View(DBLink parent, String rid){
	this(parent,rid,0,0,0);
}

public View(Program program, String rid) {
	this(program.getLinkForView(rid), rid);
}

/**
 * A second call throws NullPointerException from the check, whereas finalize and parentDispose
 * leave an already-disposed view alone.
 */
public synchronized void dispose(){
	confirmNotDisposed();
	dispose(DisposeReason.Public);
}


public synchronized void addNotificationListener(NotificationListener l){
	confirmNotDisposed();
	if((directives&OpenDirectives.InstanceNotify)==0) throw new IllegalStateException("Attempt to add a notification listener to a view that did not have InstanceNotify specified");
	vnListeners.add(l);
}

/**
 * For each id in composeList the first provided non-null view with that name is used and missing
 * ids become null; e.g. composeList [A, B] with views (B, X) gives [null, B] before compose is
 * called.
 */
public synchronized void autocompose(View ... views){
	confirmNotDisposed();
	if(views==null) throw new IllegalArgumentException();
	int needed=composeList.length;
	int provided=views.length;
	View[] ordered=new View[needed];
	for(int i=0; i<needed; i++) {
		int j;
		// The loop body is empty: j stops at the first matching view or at provided when none
		// matches.
		for(j=0; j<provided && (views[j]==null || !views[j].name.equals(composeList[i])); j++);
		ordered[i]=j<provided?views[j]:null;
	}
	compose(ordered); 
}

/**
 * Collects each field's type and native size, reads all values in one native call into a single
 * byte array and decodes it with the program's decoder; results follow the order of fieldIDs.
 */
public synchronized Object[] blkGet(int ... fieldIDs){
	confirmNotDisposed();
	//Not bulk optimized
	// quite obvious we are already paying the overhead of the method boundary at least once,
	// so a little bit more isn't really material.
	int numFields=fieldIDs.length;
	short[] sizes=new short[numFields];
	A4wapiType[] types=new A4wapiType[numFields];
	for(int i=0;i<numFields;i++){
		ViewField f=fields.get(fieldIDs[i]);
		types[i]=f.getA4wapiType();
		sizes[i]=(short)f.getNativeSize();
	}
	byte[] data=blockGetUnmarshaled(rvh,view,numFields,fieldIDs,sizes);
	return A4wapi.fromA4wVarious(data, types, getProgram().getDecoder());
}

public synchronized void blkPut(boolean verify, int[] fieldIDs, Object[] values){
	confirmNotDisposed();
	//Not bulk optimized
	// quite obvious we are already paying the overhead of the method boundary at least once,
	// so a little bit more isn't really material.
	int numFields=fieldIDs.length;
	// values must have at least as many entries as fieldIDs.
	if(numFields>values.length) throw new IllegalArgumentException();	
	short[] sizes=new short[numFields];
	A4wapiType[] types=new A4wapiType[numFields];
	int totalSize=0;
	for(int i=0;i<numFields;i++){
		ViewField f=fields.get(fieldIDs[i]);
		types[i]=f.getA4wapiType();
		sizes[i]=(short)f.getNativeSize();
		totalSize += sizes[i];
	}
	// The buffer is exactly the sum of the native sizes, e.g. sizes 4 and 10 give 14 bytes.
	byte[] data=new byte[totalSize];
	A4wapi.toA4wVarious(values, data, types, getProgram().getEncoder());
	
	getProgram().vnLock();
	try {
		// first 0 and offset 0 pass the whole arrays from their start.
		blockPutUnmarshaled(rvh,view,numFields,0,fieldIDs,sizes,data,0,verify);
	} finally { getProgram().vnUnlock(); }
}

/**
 * browseFilter, browseIsAscending and browseReturnsCurrent are updated only after doBrowse
 * returns, so if it throws they keep their old values, though fetchDirection is already Forward.
 */
public synchronized void browse(String filter, boolean ascending){
	confirmNotDisposed();
	// Marking the direction Forward lets a following goNext fetch without re-browsing, while
	// goPrev re-browses backward.
	fetchDirection=FetchDirection.Forward;
	byte[] nativeFilter=getNativeFilter(filter);
	doBrowse(nativeFilter,ascending);
	browseFilter=nativeFilter;
	browseIsAscending=ascending;
	browseReturnsCurrent=true;
}

public synchronized void cancel(){
	confirmNotDisposed();
	getProgram().vnLock();
	try {
		viewCancel(rvh, view);
	} finally { getProgram().vnUnlock(); }
}

/**
 * Passes handles in composeList positions, with 0 where the caller gave null or fewer views; views
 * beyond composeList's length are not passed to the native call.
 */
public synchronized void compose(View ... views){
	confirmNotDisposed();
	if(views==null) throw new IllegalArgumentException();
	int needed=composeList.length;
	int provided=views.length;
	int[] rvhs=new int[needed];
	int[] vhs=new int[needed];
	for(int i=0; i<needed; i++) {
		if(i<provided && views[i]!=null){
			rvhs[i]=views[i].getRvh();
			vhs[i]=views[i].getView();
		}
		else {
			rvhs[i]=0;
			vhs[i]=0;
		}
	}
	viewCompose(rvh, view, rvhs, vhs);
	// If the primary key's header field count is not yet known, it is guessed from the composed
	// views.
	if(getHasKey()){
		if(!keys.get(0).hasHeaderFieldCount())
			guessHeaderLinkedKeyFieldCount(views); 
		// Views are conjoined in the order they are specified
	}
}

/**
 * Loads the view only long enough to create its tables, without opening an instance; unload runs
 * even if viewCreate throws.
 */
public static synchronized void createTables(DBLink link, String rid){
	int hpib=link.getParent().getPIB();
	String trimmed_rid=rid.trim();
	int linkid=link.getLinkid();
	int rvh=load(hpib,trimmed_rid);
	try {
		viewCreate(rvh,hpib,linkid);
	} finally { unload(rvh); }
}

public static synchronized void createTables(Program program, String rid) {
	createTables(program.getLinkForView(rid), rid);
}

public synchronized void delete(){
	confirmNotDisposed();
	getProgram().vnLock();
	try {
		viewDelete(rvh,view);
	} finally { getProgram().vnUnlock(); }
}

/**
 * Same load/unload bracket as createTables, around viewDrop.
 */
public static synchronized void dropTables(DBLink link, String rid){
	int hpib=link.getParent().getPIB();
	String trimmed_rid=rid.trim();
	int linkid=link.getLinkid();
	int rvh=load(hpib,trimmed_rid);
	try {
		viewDrop(rvh,hpib,linkid);
	} finally { unload(rvh); }
}

public static synchronized void dropTables(Program program, String rid) {
	dropTables(program.getLinkForView(rid), rid);
}


public synchronized void filterDelete(String filter){
	confirmNotDisposed();
	byte[] baFilter=getNativeFilter(filter);
	getProgram().vnLock();
	try {
		viewFilterDelete(rvh, view, baFilter);
	} finally { getProgram().vnUnlock(); }
}

/**
 * A null filter is encoded as an empty string.
 */
private byte[] getNativeFilter(String filter) {
	return getProgram().getEncoder().toA4wFormat(filter==null?"":filter);
}

/**
 * Unlike browse, no native browse happens here: filter, direction and order are stored and the
 * direction becomes Unknown, so the next goNext/goPrev performs the browse.
 */
public synchronized void filterSelect(String filter, boolean ascending, int order, FilterOrigin origin){
	confirmNotDisposed();
	fetchDirection=FetchDirection.Unknown;
	this.browseFilter=getNativeFilter(filter);
	browseIsAscending=ascending;
	orderKeyNumber=order;
	internalPutOrder(order);
	if(origin==FilterOrigin.FromStart){
		// FromStart sets the non-header fields of the order key to the bound picked by the
		// ascending flag and makes the first fetch step past, rather than keep, the current
		// record.
		internalGoBeyondTopBottom(true);
	} else {
		//In theory it could be more information given origin==FromCurrent
		//for example, if there is only one field in the key with a null value
		//then we avoid the browse completely... we will not make either change at
		//this time - also since we capture the current value before for current
		//state of browse.. so browse would get the right answer - just
		//an expensive answer...
		browseReturnsCurrent=true;
	}
}

public synchronized Object get(int fieldIndex){
	confirmNotDisposed();
	return fields.get(fieldIndex).getValue();
}

public synchronized Object get(String fieldName){
	confirmNotDisposed();
	return fields.get(fieldName).getValue();
}

public synchronized List<String> getComposites(){
	confirmNotDisposed();
	// Unmodifiable list backed by composeList.
	return Collections.unmodifiableList(Arrays.asList(composeList));
}

public synchronized String getDescription(){
	confirmNotDisposed();
	return getProgram().getDecoder().fromA4wFormat(getViewDescription(rvh, view));
}

public synchronized boolean getDirty(){
	confirmNotDisposed();
	return getViewDirty(rvh, view);
}

public synchronized boolean supportsETag(){
	confirmNotDisposed();
	// Plain string comparison, so a version counts as supported if it sorts at or after "60A",
	// e.g. "61A" passes and "59Z" does not.
	return templateVersion!=null && templateVersion.compareTo("60A")>=0;
}

/**
 * Also performs the disposed check, through supportsETag.
 */
private void ETagProlog() {
	if(!this.supportsETag())
		throw new UnsupportedOperationException("This view does not support ETags");
}

public synchronized String getETag(){
	ETagProlog();
	return getViewETag(rvh, view);
}

public synchronized boolean getExists(){
	confirmNotDisposed();
	return getViewExists(rvh,view);
}

public synchronized ViewFields getFields(){
	confirmNotDisposed();
	return fields;
}

public synchronized int getFilterCount(String filter){
	confirmNotDisposed();
	return viewFilterCount(rvh, view, getNativeFilter(filter));
}

public synchronized boolean getHasUnpostedRevisions(){
	confirmNotDisposed();
	return getUnpostedRevisions(rvh, view);
}

/**
 * Returns the key fields after the header-linked ones as strings, e.g. a 3-field key with header
 * count 1 yields the values of fields 1 and 2; a view with no keys yields an empty array.
 */
public synchronized String[] getDefiningKeyValues(int key){
	confirmNotDisposed();
	String[] result;
	if(keys.getCount()>0) {
		ViewKey viewKey=keys.get(key);
		int headerFields=viewKey.getHeaderFieldCount();
		assert headerFields>=0; //debugging
		int totalFields=viewKey.getFieldCount();
		assert totalFields>=headerFields;
		result=new String[totalFields-headerFields];
		for(int i=headerFields;i<totalFields;i++)
			result[i-headerFields]=viewKey.getField(i).getValue().toString();
	} else result=new String[0];
	return result;
}

/**
 * Inverse of getDefiningKeyValues: the count must equal the defining field count, each value is
 * set without verification and a nonzero status throws; a view with no keys ignores the values.
 */
public synchronized void putDefiningKeyValues(String[] values, int key){
	confirmNotDisposed();
	if(keys.getCount()>0) {
		ViewKey viewKey=keys.get(key);
		int headerFields=viewKey.getHeaderFieldCount();
		assert headerFields>=0; //debugging
		int totalFields=viewKey.getFieldCount();
		assert totalFields>=headerFields; //debugging
		int definingFields=totalFields-headerFields;
		if(values.length!=definingFields) throw new IllegalArgumentException("There were "+values.length+" field(s) specified to access "+
				this.getViewID()+": "+this.getDescription()+" using key "+key+": "+viewKey.getName()+", which has "+definingFields+
				" defining field(s).");		
		for(int i=headerFields;i<totalFields;i++)
			if(viewKey.getField(i).setValue(values[i-headerFields],false)!=0)
				throw new RuntimeException("Putting without verifying returned false");
	}
}

public synchronized boolean getInstanceNoncascading(){ confirmNotDisposed(); return (modes&OpenModes.NoCascade)!=0; }
public synchronized boolean getInstanceNonheritable() { confirmNotDisposed(); return (modes&OpenModes.NoInherit)!=0; }
/**
 * The prefetch count was added into the low six bits by the constructor.
 */
public synchronized int getInstancePrefetch() {confirmNotDisposed(); return modes&63; }
public synchronized int getInstanceProtocol(){ confirmNotDisposed(); return viewInstanceProtocol(rvh, view); }
public synchronized boolean getInstanceRawPut() {confirmNotDisposed(); return (modes&OpenModes.Raw)!=0; }
public synchronized boolean getInstanceReadOnly(){ confirmNotDisposed(); return (modes&OpenModes.Readonly)!=0; }
public synchronized boolean getInstanceUnrevisioned(){ confirmNotDisposed(); return (modes&OpenModes.UnRevisioned)!=0; }
public synchronized boolean getInstanceUnValidated(){ confirmNotDisposed(); return (modes&OpenModes.UnValidated)!=0; }

public synchronized ViewKeys getKeys(){ confirmNotDisposed(); return keys; }

public synchronized int getOrder(){
	confirmNotDisposed();
	if(orderKeyNumber<0) //Can happen in the set method - we also know we are in the vnLock
		throw new RuntimeException("Order is unspecified");
	return  orderKeyNumber;
}

public DBLink getParent(){
	confirmNotDisposed();
	return parentDBLink;
}

/**
 * Not synchronized, like getParent, getTemplateDate, getTemplateVersion and getViewID; all of them
 * read fields that are only assigned during construction.
 */
public Program getProgram() {
	confirmNotDisposed();
	return parentDBLink.getParent();
}

public synchronized ReferentialIntegrity getReferentialIntegrity(){
	confirmNotDisposed();
	int nativeValue=viewReferentialIntegrityGet(rvh, view);
	return ReferentialIntegrity.getEnumOfNative(nativeValue);
}

public synchronized Security getSecuritySettings() { 
	confirmNotDisposed(); 
	// A new wrapper is built on each call, so it reflects the native settings at that moment.
	return new Security(viewSecurity(rvh, view));
}

public synchronized SystemAccess getSystemAccess(){
	confirmNotDisposed();
	int nativeValue=viewSystemAccessGet(rvh,view);
	return SystemAccess.getEnumOfNative(nativeValue);
}

public Date getTemplateDate(){
	confirmNotDisposed();
	// Returns a copy so callers cannot change the stored date.
	return templateDate==null ? null : (Date)templateDate.clone(); //encapsulation		
}

public String getTemplateVersion(){
	confirmNotDisposed();
	return templateVersion; //encapsulation is maintained since strings are immutable.
}

public synchronized RotoType getType(){
	confirmNotDisposed();
	int nativeValue=viewRotoType(rvh, view);
	return RotoType.getEnumOfNative(nativeValue);
}

public String getViewID(){
	confirmNotDisposed();
	return name; //encapsulation is upheld since strings are immutable.
}


/**
 * goTop and goBottom reposition to one end of the order key and re-browse; goNext and goPrev move
 * relative to the current record.
 */
public synchronized boolean goBottom(){
	return goSomewhere(true,FetchDirection.Backward, EventReason.GoBottom);
}

public synchronized boolean goNext(){
	return goSomewhere(false,FetchDirection.Forward, EventReason.GoNext);
}

public synchronized boolean goPrev(){
	return goSomewhere(false,FetchDirection.Backward, EventReason.GoPrev);
}

public synchronized boolean goTop(){
	return goSomewhere(true,FetchDirection.Forward, EventReason.GoTop);
}


public synchronized void insert(){
	confirmNotDisposed();
	getProgram().vnLock();
	try {
		viewInsert(rvh, view);
	} finally { getProgram().vnUnlock(); }
}

public synchronized boolean isNotification(){
	confirmNotDisposed();
	//For convenience - what the engine can do - not what the java api can handle
	return (directives&OpenDirectives.InstanceNotify) != 0;
}



public synchronized void post(){
	confirmNotDisposed();
	viewPost(rvh, view);
}
/**
 * Stops the pool shared by all views; it is never restarted here.
 */
public static void shutdownExecutor() {
	exec.shutdown();
}
/**
 * Runs post on a pool thread; the Processor constructor registers the listener under this
 * program's PIB, so it receives meters created during the call and is told when the thread
 * finishes.
 */
public synchronized void post(ThreadEventListener listener){
	confirmNotDisposed();
	exec.execute(new Processor(Processor.POST,listener));
}
public synchronized int  process(){
	confirmNotDisposed();
	getProgram().vnLock();
	try {
		return viewProcess(rvh, view);
	} finally { getProgram().vnUnlock(); }
}
public synchronized void process(ThreadEventListener listener){
	confirmNotDisposed();
	exec.execute(new Processor(Processor.PROCESS,listener));
}

/**
 * Registers this view under its PIB while processing so each meter created meanwhile gets
 * meterListener attached; the entry is removed in finally even if processing throws. A null
 * listener just processes.
 */
public synchronized int process(MeterEventListener meterListener){
	confirmNotDisposed();
	int hpib=getPIB();
	if(meterListener!=null){
		meterEventListener=meterListener;
		// Only one view per PIB may wait on meters at a time; the assertion catches overlap only
		// when assertions are enabled.
		assert viewsWaitingOnMeters.get(hpib)==null;
		viewsWaitingOnMeters.put(hpib,this);
	}
	try {
		// vnLock is inside the outer try so the map entry is removed even if taking the lock
		// throws.
		getProgram().vnLock();
		try {
			return viewProcess(rvh, view);
		} finally { getProgram().vnUnlock(); }
	} finally {
		if(meterListener!=null){
			viewsWaitingOnMeters.remove(hpib);
		}
	}
}

public synchronized boolean read(boolean lock) {
	confirmNotDisposed();
	return readInternal(lock);
}

public synchronized void recordClear(){
	confirmNotDisposed();
	getProgram().vnLock();
	try { 
		viewRecordClear(rvh, view);
	} finally { getProgram().vnUnlock(); }
}

public synchronized void recordGenerate(RecordGenerateMode mode){
	confirmNotDisposed();
	getProgram().vnLock();
	try { 
		viewRecordGenerate(rvh, view, mode.getNativeOfEnum());
	} finally { getProgram().vnUnlock(); }
}

/**
 * No disposed check, so a listener can be removed after dispose.
 */
public synchronized void removeNotificationListener(NotificationListener l) {
	vnListeners.remove(l);
}


public synchronized void refreshSchema() {
	confirmNotDisposed();
	fields.refreshSchema();
	keys.refreshSchema();
}

public synchronized void revisionCancel(int level){
	confirmNotDisposed(); viewRevisionCancel(rvh,view,level);
}

public synchronized boolean revisionExists(int level){
	confirmNotDisposed(); return viewRevisionExists(rvh,view,level);
}

public synchronized void revisionPost(int level){
	confirmNotDisposed(); viewRevisionPost(rvh,view,level);
}

public synchronized boolean revisionUnposted(int level){
	confirmNotDisposed(); return viewRevisionUnposted(rvh,view,level);
}

/**
 * Sets without verification and returns the field's status code.
 */
public synchronized int set(String field, Object value){
	confirmNotDisposed();
	return fields.get(field).setValue(value, false);
}

public synchronized int set(int field, Object value){
	confirmNotDisposed();
	return fields.get(field).setValue(value, false);
}

public synchronized void setETag(String tag) {
	if(tag==null) throw new IllegalArgumentException();
	ETagProlog();
	setViewETag(rvh,view,tag);
}

/**
 * Updates both the native order and orderKeyNumber through internalPutOrder, which validates the
 * index.
 */
public synchronized void setOrder(int order){ confirmNotDisposed(); internalPutOrder(order); }

public synchronized void setReferentialIntegrity(ReferentialIntegrity value){
	confirmNotDisposed(); 
	int nativeValue=value.getNativeOfEnum();
	
	viewReferentialIntegritySet(rvh, view, nativeValue);
}

/**
 * The native call runs before the field attributes are refreshed, so they reflect the new access.
 */
public synchronized void setSystemAccess(SystemAccess value){
	confirmNotDisposed();
	int nativeValue=value.getNativeOfEnum();
	
	viewSystemAccessSet(rvh,view,nativeValue);
	//Field attributes depend on the system access, so refresh them
	for(ViewField f : fields)
		f.fetchAttributes();
	
}

public synchronized void tableEmpty(){
	confirmNotDisposed();
	viewTableEmpty(rvh, view);
}

public synchronized void update(){
	confirmNotDisposed();
	getProgram().vnLock();
	try {
		viewUpdate(rvh, view);
	} finally { getProgram().vnUnlock(); }
}

public synchronized void unlock(){
	confirmNotDisposed();
	viewUnlock(rvh, view);
}

public synchronized boolean verify(){
	confirmNotDisposed();
	return viewVerify(rvh, view);
}
//PACKAGE
        int getRvh() { return rvh; }
        
 native int viewPut(int rvh, int view, int fieldID, byte[] baValue, boolean isVerify);

	native byte[] blockGetUnmarshaled(int rvh, int view, int count, int[] fieldIDs, short[] sizes);

	native void blockPutUnmarshaled(int rvh, int view, int count, int first, int[] fieldIDs, short[] sizes, byte[] data, int offset, boolean verify);
	
	native int getAttributes(int rvh, int view, int fieldID)
			throws ViewException;

	native byte[] getFieldValue(int rvh, int view, int fieldID, int size);

	native int getPresentationType(int rvh, int view, int fieldID)
			throws ViewException;

	native A4wapiType getFieldType(int rvh, int view, int fieldID)
			throws ViewException;

        int getView() { return view; }

	native byte[] getFieldDescription(int rvh, int view, int fieldID);

	native int getFieldID(int rvh, int view, int index);

	native byte[] getFieldMask(int rvh, int view, int fieldID);

	native String getFieldName(int rvh, int view, int index);

	native int[] getKeyFields(int rvh, int view, int key);

	native byte[] getKeyName(int rvh, int view, int key);

	native int getNumFields(int rvh, int view);

	native int getNumKeys(int rvh, int view);

	native PresentationItem[] getPresentationList(int rvh, int view,
			int fieldID, int type);
        
//PRIVATE
        private int getPIB() {
		return parentDBLink.getParent().getPIB();
	}

        
        /**
         * Re-browses with the stored filter; the native flag is browseIsAscending for Forward and
         * its inverse for Backward, e.g. ascending true with Backward browses descending.
         */
        private synchronized void changeFetchDirection(FetchDirection newDirection) {
		assert newDirection.isKnown();
		assert fetchDirection!=newDirection;
		fetchDirection=newDirection;
		doBrowse(browseFilter,isViewDirectionAscending(newDirection.isForward()));
	}

        /**
         * Use after dispose is reported as NullPointerException.
         */
        private void confirmNotDisposed() throws NullPointerException {
		if(disposed) throw new NullPointerException();
	}

	/**
	 * An already-disposed view is left alone. Order: unregister from the link unless the link
	 * itself is disposing, close the instance under vnLock, unload, then mark disposed; if close
	 * or unload throws, disposed stays false.
	 */
	private void dispose(DisposeReason reason) {
		synchronized(this){
			if(!disposed){
				if(reason!=DisposeReason.Parent)
					getParent().unregisterView(this);
				getProgram().vnLock();
				try { 
					close(rvh, view);
				} finally { getProgram().vnUnlock(); }
				unload(rvh);
				disposed=true;
			}
		}
	}

private void doBrowse(byte[] baFilter, boolean ascending) {
		//Locking
		getProgram().vnLock();
		try {
			viewBrowse(rvh, view, baFilter, ascending);
		} finally { getProgram().vnUnlock(); }
	}

	private boolean fetchInternal(boolean lock) {
		//Locking
		getProgram().vnLock();
		try {
			return fetchViewRecord(rvh, view, lock);
		} finally { getProgram().vnUnlock(); }
	}

	//Keeps fetching while the current key is unchanged, stopping once the starting primary key is reached
	private boolean fetchPassKey(byte[] primaryKeyValues, byte[] currentKeyValues) {
		boolean found=true;
		boolean done=false;
		int order=getOrder();
		// Each pass stops once the order key differs from the starting one; if the primary key
		// equals the starting record, one more fetch steps past it and the loop stops; otherwise
		// it keeps fetching. A failed fetch also ends the loop and is returned.
		while(!done && found){
			if(!keys.get(order).hasSameBytes(currentKeyValues)){
				done=true;
				continue;
			}
				
			if(keys.get(0).hasSameBytes(primaryKeyValues)){
				 found=fetchInternal(false);
				done=true;
				continue;
			}
			found=fetchInternal(false);
		}
		return found;
	}


	@Override
	protected void finalize() {
		// Reason Garbage still unregisters from the link, and an already-disposed view is skipped.
		dispose(DisposeReason.Garbage);
	}


	private boolean getHasKey() {
		return keys.getCount()>0;
	}


	private boolean goSomewhere(boolean isAbsolute, FetchDirection direction, EventReason reason) {
		confirmNotDisposed();
		return isAbsolute?internalGoTopBottom(direction):internalGoPrevNext(direction);
	}

	/**
	 * Uses the primary key field count of the first composed view, in argument order, whose
	 * primary key is shorter than this one's; e.g. this key has 3 fields and the views have 3 and
	 * 2 fields, so the header count becomes 2.
	 */
	private void guessHeaderLinkedKeyFieldCount(
			View[] views) {
		assert views.length<=composeList.length; //allow short is ok
	
		int limit=views.length;
		if(getHasKey()){
			int thisNumKeyFields=this.getKeys().get(0).getFieldCount();
			
			for(int i=0;i<limit;i++){
				if(views[i]!=null && views[i].getHasKey()) {
					int viewNumKeyFields=views[i].getKeys().get(0).getFieldCount();
					if(viewNumKeyFields<thisNumKeyFields) {
						keys.get(0).setHeaderFieldCount(viewNumKeyFields);
						return;
					}
				}
			}
		}
	}

	private void internalPutOrder(int value) {
		// Valid orders are 0 to keys.getCount()-1, so a view with no keys rejects every order.
		if(value<0 || value>=keys.getCount()) throw new IllegalArgumentException();
		// If setOrder throws, orderKeyNumber stays -1 and getOrder fails until a later successful
		// set.
		orderKeyNumber=-1;
		getProgram().vnLock();
		try {
			setOrder(rvh, view, value);
		} finally { getProgram().vnUnlock(); }
		orderKeyNumber=value;
	}

	private void internalGoBeyondTopBottom(boolean isGoTop) {
		// Views without keys skip the key reset but still get the direction and flag changes.
		if(getHasKey()) keys.get(getOrder()).setNonHeaderFieldsToMinOrMax(isViewDirectionAscending(isGoTop));
		fetchDirection=FetchDirection.Unknown;
		browseReturnsCurrent=false; //because if we did a browse() then it would return current.
	}

	private boolean internalGoPrevNext(
			FetchDirection direction) {
		assert direction.isKnown();
		boolean found=false;
		boolean isNonUniqueBrowse=false;
		byte[] primaryKeyValues=null;
		byte[] currentKeyValues=null;
		int currentOrder=0;
		// Snapshots of the primary and order key bytes let later fetches be compared with the
		// record that was current before the move.
		if(getHasKey()) {
			primaryKeyValues=keys.get(0).getCurrentBytes();
			currentOrder=getOrder();
			currentKeyValues=keys.get(currentOrder).getCurrentBytes();
		} 
		// Only a direction change re-browses; moving on in the same direction just fetches.
		if(fetchDirection!=direction) {
			changeFetchDirection(direction);
			//After re-browsing on a non-unique key the records sharing the current key
			//come back again, so they have to be skipped to avoid looping
			if(!(getHasKey() && getKeys().get(currentOrder).getIsUnique()))
				isNonUniqueBrowse=true;
		}
		found=fetchInternal(false);
		if(found){
			if(getHasKey()) {
				if(!isNonUniqueBrowse){
					// If the first fetch returns the record that was current, one more fetch moves
					// past it unless browseReturnsCurrent allows keeping it.
					if(keys.get(0).hasSameBytes(primaryKeyValues)){
						if(!browseReturnsCurrent){
							found=fetchInternal(false);						
						}
					}
				} else {
					found=fetchPassKey(primaryKeyValues, currentKeyValues);
				}
			}
		} else {
			//On a unique key, re-read the record at the current key after running off the end
			if(getHasKey() && getKeys().get(currentOrder).getIsUnique()){
				readInternal(false);
			}
		}
		// Any later step must move off whatever record is now current.
		browseReturnsCurrent=false;
		return found;
	}

	/**
	 * changeFetchDirection asserts the direction differs, which holds because
	 * internalGoBeyondTopBottom has just set it to Unknown.
	 */
	private boolean internalGoTopBottom(FetchDirection direction) {
		assert direction.isKnown();
		internalGoBeyondTopBottom(direction.isForward());
		changeFetchDirection(direction);
		return fetchInternal(false);
	}


	private boolean isViewDirectionAscending(boolean traverseDirectionForward) {
		// E.g. browseIsAscending false with a forward traversal gives false, and with a backward
		// traversal gives true.
		return traverseDirectionForward?browseIsAscending:!browseIsAscending;
	}


	private boolean readInternal(boolean lock) {
		// A direct read repositions the native cursor, so the direction is reset and the next
		// goNext/goPrev re-browses.
		fetchDirection=FetchDirection.Unknown;
		//Locking
		getProgram().vnLock();
		try { 
			return read(rvh, view, lock);
		} finally { getProgram().vnUnlock(); }
	}

	//MATCHING c function
	private native void close(int rvh, int view);
	private native boolean fetchViewRecord(int rvh, int view, boolean lock);
	/**
	 * load and unload are static because createTables and dropTables use a loaded view without
	 * opening an instance.
	 */
	private static native int load(int hpib, String rid) throws RuntimeException;
	private native int open(int rvh, int hpib, int linkid, int modes, int directives) throws RuntimeException;
	private native boolean read(int rvh, int view, boolean lock);
	private native void setOrder(int rvh, int view, int order);
	private native void setViewETag(int rvh, int view, String tag);
	private static native void unload(int rvh);
	private native void viewBrowse(int rvh, int view, byte[] filter, boolean ascending);
	private native void viewCancel(int rvh, int view);
	private native void viewCompose(int rvh, int view, int[] rvhaDesc, int[] viewaDesc);
	private static native void viewCreate(int rvh, int hpib, int linkid);
	private native void viewDelete(int rvh, int view);
	private static native void viewDrop(int rvh, int hpib, int linkid);
	private native int viewFilterCount(int rvh, int view, byte[] filterDesc);
	private native void viewFilterDelete(int rvh, int view, byte[] filterDesc);
	private static native void viewStatic();
	private native void viewInsert(int rvh, int view);
	private native int viewInstanceProtocol(int rvh, int view);
	private native void viewPost(int rvh, int view);
	private native int viewProcess(int rvh, int view);	
	private native void viewRecordClear(int rvh, int view);
	private native void viewRecordGenerate(int rvh, int view, int mode);

	
// --------------------------------------------------------------------------
	
	private native int viewReferentialIntegrityGet(int rvh, int view);
	private native void viewReferentialIntegritySet(int rvh, int view, int n);
	private native void viewRevisionCancel(int rvh, int view, int revisionID);
	private native boolean viewRevisionExists(int rvh, int view, int revisionID);
	private native void viewRevisionPost(int rvh, int view, int revisionID);
	private native boolean viewRevisionUnposted(int rvh, int view, int revisionID);

	private native int viewRotoType(int rvh, int view);
	private native int viewSecurity(int rvh, int view);
	private native int viewSystemAccessGet(int rvh, int view);
	private native void viewSystemAccessSet(int rvh, int view, int n);
	private native void viewTableEmpty(int rvh, int view);
	private native void viewUnlock(int rvh, int view);
	private native void viewUpdate(int rvh, int view);
//---------------------------------------------------------------------------
	private native boolean viewVerify(int rvh, int view);
        private native String[] getComposeList(int rvh, int view);
        private native byte[] getViewTemplateDate(int rvh);
	private native String getViewTemplateVersion(int rvh);
//PRIVATE
private native boolean getUnpostedRevisions(int rvh, int view);

	private native byte[] getViewDescription(int rvh, int view);

	private native String getViewETag(int rvh, int view);

	private native boolean getViewDirty(int rvh, int view);

	private native boolean getViewExists(int rvh, int view);

	//NOTIFICATIONS

	private enum NotificationStatus {
		/**
		 * RejectFields rejects only field events and RejectAll rejects every event, as reported by
		 * isRejectingFieldEvents and isRejectingAllEvents.
		 */
		AcceptAll, RejectAll, RejectFields
	}

	/**
	 * Disposes this view because its parent link is being disposed.
	 */
	void parentDispose() {
		dispose(DisposeReason.Parent);
	}

	/** 
	 * Indicates that field notification events do not need to be rejected.
	 */
	void startAcceptingAllEvents() {
		// The assertion forbids moving straight from RejectAll to AcceptAll.
		assert notificationStatus != NotificationStatus.RejectAll;
		notificationStatus = NotificationStatus.AcceptAll;
	}

	/**
	 * Indicates that view does not accept field notification events at this time
	 */
	void startRejectingAllEvents() {
		// The assertion rejects entering RejectAll while already in it, so these states do not
		// nest.
		assert (notificationStatus != NotificationStatus.RejectAll);
		notificationStatus = NotificationStatus.RejectAll;
	}

	/**
	 * Indicates that field does not accept field notification events at this time
	 * 
	 */
	void startRejectingFieldEvents() {
		assert (notificationStatus != NotificationStatus.RejectAll);
		notificationStatus = NotificationStatus.RejectFields;
	}

	/** Convenience function e.g for field and overall view notification protocol management*/
	boolean isRejectingFieldEvents() {
		return notificationStatus == NotificationStatus.RejectFields
				|| notificationStatus == NotificationStatus.RejectAll;
	}

	boolean isRejectingAllEvents() {
		return notificationStatus == NotificationStatus.RejectAll;
	}
	
	/**
	 * Builds one event per notification and passes the same object to every listener;
	 * notificationStatus is not consulted here.
	 */
	void notify(NativeViewNotification event) {
		assert event.view == this;
		switch (event.reason) {
		//Field reasons
		case NativeViewNotification.FIELD_VALUE: {
			FieldChangeEvent e = new FieldChangeEvent(event.view, event.info, 0);
			for (NotificationListener l : vnListeners)
				l.fieldValueChanged(e);
		}
			break;
		case NativeViewNotification.FIELD_PRESENTATION: {
			// The field's presentation list, if it has one, is refreshed before listeners hear of
			// the change.
			ViewFieldPresentationList list = event.view.getFields().get(
					event.info).getPresentationList();
			if (list != null)
				list.refresh();
			FieldChangeEvent e = new FieldChangeEvent(event.view, event.info, 0);
			for (NotificationListener l : vnListeners)
				l.fieldPresentationChanged(e);
		}
			break;
		case NativeViewNotification.FIELD_ATTRIBUTES: {
			FieldChangeEvent e = new FieldChangeEvent(event.view, event.info,
					event.extra);
			for (NotificationListener l : vnListeners)
				l.fieldAttributesChanged(e);
		}
			break;
		//Instance reasons
		case NativeViewNotification.INSTANCE_SECURITY: {
			InstanceEvent e = new InstanceEvent(event.view,
					new Security(event.info), 0, 0, null);
			for (NotificationListener l : vnListeners)
				l.securityEventOccurred(e);
		}
			break;
		case NativeViewNotification.INSTANCE_ORDER: {
			InstanceEvent e = new InstanceEvent(event.view, null, event.info,
					0, null);
			for (NotificationListener l : vnListeners)
				l.indexChanged(e);
		}
			break;
		case NativeViewNotification.INSTANCE_FILTER: {
			// The filter arrives encoded in extraa and is decoded with the program's decoder; null
			// stays null.
			String filter=(event.extraa==null)?null:getProgram().getDecoder().fromA4wFormat(event.extraa);
			
			InstanceEvent e = new InstanceEvent(event.view, null, 0,
					event.info,filter);
			for (NotificationListener l : vnListeners)
				l.filterChanged(e);
		}
			break;
		case NativeViewNotification.INSTANCE_CLOSING: {
			InstanceEvent e = new InstanceEvent(event.view, null, 0, 0, null);
			for (NotificationListener l : vnListeners)
				l.closing(e);
		}
			break;
		//Revision reasons
		case NativeViewNotification.REVISION_POSTED: {
			RevisionEvent e = new RevisionEvent(event.view, event.info, false,
					0, 0, 0);
			for (NotificationListener l : vnListeners)
				l.revisionPosted(e);
		}
			break;
		case NativeViewNotification.REVISION_CANCELLED: {
			// A nonzero extra becomes the event's boolean flag.
			RevisionEvent e = new RevisionEvent(event.view, event.info, event.extra!=0, 0, 0, 0);
			for (NotificationListener l : vnListeners)
				l.revisionCancelled(e);
		}
			break;
		case NativeViewNotification.REVISION_POSTING: {
			RevisionEvent e = new RevisionEvent(event.view, event.info, false,
					event.extra, 0, 0);
			for (NotificationListener l : vnListeners)
				l.revisionPosting(e);
		}
			break;
		case NativeViewNotification.REVISION_EXTRACTED_RECORD: {
			RevisionEvent e = new RevisionEvent(event.view, event.info, false,
					0,event.extra&65535,(event.extra>>16)&65535);
			for (NotificationListener l : vnListeners)
				l.extractedRevisionRecord(e);
		}
			break;
		case NativeViewNotification.REVISION_COMMITTED_RECORD: {
			RevisionEvent e = new RevisionEvent(event.view, event.info, false,
					0,event.extra&65535,(event.extra>>16)&65535);
			for (NotificationListener l : vnListeners)
				l.committedRevisionRecord(e);
		}
			break;
		//Record reasons
		case NativeViewNotification.RECORD_INITIALIZED: {
			RecordChangeEvent e = new RecordChangeEvent(event.view, event.info,event.extra);
			for (NotificationListener l : vnListeners)
				l.initialized(e);
		}
			break;
		case NativeViewNotification.RECORD_RETRIEVED: {
			RecordChangeEvent e = new RecordChangeEvent(event.view, event.info, 0);
			for (NotificationListener l : vnListeners)
				l.retrieved(e);
		}
			break;
		case NativeViewNotification.RECORD_WRITTEN:{
			RecordChangeEvent e = new RecordChangeEvent(event.view, event.info, 0);
			for (NotificationListener l : vnListeners)
				l.written(e);
		}
		break;
		case NativeViewNotification.RECORD_DELETING: {
			RecordChangeEvent e = new RecordChangeEvent(event.view, event.info, 0);
			for (NotificationListener l : vnListeners)
				l.deleting(e);
		}
			break;
		case NativeViewNotification.RECORD_DELETED: {
			RecordChangeEvent e = new RecordChangeEvent(event.view, event.info, 0);
			for (NotificationListener l : vnListeners)
				l.deleted(e);
		}
		break;
		case NativeViewNotification.RECORD_VERIFYING: {
			// This reason carries no info value, so 0 is passed.
			RecordChangeEvent e = new RecordChangeEvent(event.view, 0, 0);
			for (NotificationListener l : vnListeners)
				l.verifying(e);
		}
			break;
		default:
			// Unknown reasons are only logged to standard error and reach no listener.
			System.err.println("Unexpected Notification on "+event.view.getDescription()+"with "+event.reason+","+event.info+","+event.extra);
		}
	}

	/**
	 * The constructor runs on the caller's thread inside the synchronized post or process call, so
	 * the listener is in threadListeners before the task can start.
	 */
	private class Processor implements Runnable {
		static final int POST=1;
		static final int PROCESS=2;
		int operation;
		ThreadEventListener listener;
		Processor(int op, ThreadEventListener listener) {
			operation=op;
			this.listener=listener;
			// put replaces any listener already registered for this PIB.
			threadListeners.put(getPIB(), listener);
		}

		/**
		 * post() and process() are the synchronized public methods, so the pool thread waits for
		 * this view's monitor. Any Throwable is caught and handed to threadFinished, and the
		 * listener is removed only if it is still the one mapped to the PIB.
		 */
		public void run() {
			int hpib=getPIB();
			Throwable t=null;
			try {
				if(operation==POST)
					post();
				else if(operation==PROCESS)
					process();
			} catch (Throwable e){
				t=e;
				// Returning here still runs the finally block.
				return;
			} finally {
				listener.threadFinished(t);
				threadListeners.remove(hpib, listener);
			}
			
		}
	}
}
