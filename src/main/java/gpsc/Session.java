package gpsc;

import gpal.Attribute;
import gpal.Definition;
import gpal.DummyAttributeType;
import gpal.ImmediateTransition;
import gpal.InputArc;
import gpal.LibImport;
import gpal.Measure;
import gpal.Net;
import gpal.OutputArc;
import gpal.Parameter;
import gpal.ParameterValueContainer;
import gpal.Place;
import gpal.PlaceImpl;
import gpal.RecordTokentype;
import gpal.Replication;
import gpal.SCPNet;
import gpal.SubstitutionTransition;
import gpal.TimedTransition;
import gpal.Transition;
import gpal.errors.NetError;
import gpal.modules.ExternalInputPort;
import gpal.modules.ExternalOutputPort;
import gpal.modules.Module;
import gpal.modules.ModuleImplementation;
import gpal.modules.ModuleInstance;
import gpal.modules.ModulePin;
import gpal.modules.ModulePort;
import gpal.parsers.expr.ParameterValue;
import gpal.util.XmlHelper;

import gpsc.data.DataHandler;
import gpsc.util.SessionUtils;
import gpsc.util.Syslog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.List;

import org.w3c.dom.Document;

/**
 * JavaScript API for the creation/manipulation of SCPNets.
 */
public class Session {
	
	/**
	 * Set once in the constructor. It receives the parsed warehouse document in
	 * initializeWarehouse.
	 */
	private DataHandler dataHandler;
	/**
	 * Root for every relative lookup: net files, the fallback empty net and the "Tables"
	 * directory.
	 */
	private File baseDir;
	
	/**
	 * Creates a new session object that stores the specified base directory.
	 * @param baseDir The base directory that is used to look up files.
	 * @param dh The data handler used to store and retrieve analysis results like date, ...
	 */
	public Session(File baseDir, DataHandler dh){
		this.baseDir = baseDir;
		this.dataHandler = dh;		
	}
	
	/**
	 * Creates a place from unparsed attribute strings and adds it to net before returning it.
	 */
	public Place addPlace(Net net, 
						  String name, 
						  String tokentypeStr,
						  String capacity,
						  String queue,
						  String watch,
						  String initialMarking){
		Place newPlace = new PlaceImpl(name,tokentypeStr,capacity,queue,watch,initialMarking);
		net.addPlace(newPlace);
		return newPlace;
	}
	
	/**
	 * Searches in a net for a place with the specified {@code name}.
	 * 
	 * @param net A net containing the place
	 * @param name The name of a place
	 * @return a Place object or {@code null} if there is no such place.
	 */
	public Place getPlaceByName(Net net, String name){
		return net.findPlaceByName(name);
	}
	
	/**
	 * Searches a place in the given net with the given id.
	 * 
	 * @param net A net containing the place
	 * @param id the id of the place.
	 * @return a Place object or {@code null} if there is no such place.
	 */
	public Place getPlaceWithId(Net net, String id){
		return net.findPlaceById(id);
	}
	
	
	/***
	 * Adds an immediate transition to a given net.
	 * 
	 * @param net The net that the transition is added to.
	 * @param name The name of the new transition
	 * @param priority An expression defining the priority of the new transition.
	 * @param weight An expression defining the weight of the new transition.
	 *
	 * @return the new transition.
	 */
	public ImmediateTransition addImmediateTransition(Net net, String name, String priority, String weight){
		ImmediateTransition trans = new ImmediateTransition(name,priority,weight);
		net.addTransition(trans);
		return trans;
	}
	
	/**
	 * Creates a new TimedTransition, adds it to the given net and
	 * sets name and delay.
	 * 
	 * @param net The net that the transition is added to.
	 * @param name The name of the new transition
	 * @param delay An expression defining the delay of the new transition.
	 * @return The new TimedTransition object.
	 */
	public TimedTransition addTimedTransition(Net net, String name, String delay){
		TimedTransition trans = new TimedTransition(name,delay);
		net.addTransition(trans);
		return trans;
	}
	
	/**
	 * Searches a transition within the given net with the specified {@code name}
	 * and returns it if the transition is an instance of ImmediateTransition (or a sub-class).
	 * @param net a net containing the transition.
	 * @param name the name of the transition.
	 * @return an ImmediateTransition object or {@code null} if the transition was not found or 
	 * is not an instance of ImmediateTransition.
	 */
	public ImmediateTransition getImmediateTransitionWithName(Net net, String name){
		Transition trans = net.findTransitionByName(name);
		if (trans == null){
			return null;
		}
		// A name that matches a transition of another type is logged at info level and reported as
		// null. Callers therefore see the same result as for a missing name.
		if (!(trans instanceof ImmediateTransition)){
			Syslog.info("There is no ImmediateTransition with the name '"+name+"'. However, "
						+"a Transition of a different type matches the given name.");
			return null;
		} else {
			return (ImmediateTransition)trans;
		}
	}
	
	/**
	 * Searches a transition within the given net with the specified {@code id}
	 * and returns it if the transition is an instance of ImmediateTransition (or a sub-class).
	 * @param net a net containing the transition.
	 * @param id the id of the transition.
	 * @return an ImmediateTransition object or {@code null} if the transition was not found or 
	 * is not an instance of ImmediateTransition.
	 */
	public ImmediateTransition getImmediateTransitionWithId(Net net, String id){
		Transition trans = net.findTransitionById(id);
		if (trans == null){
			return null;
		}
		if (!(trans instanceof ImmediateTransition)){
			Syslog.info("There is no ImmediateTransition with the id '"+id+"'. However, "
						+"a Transition of a different type matches the given id.");
			return null;
		} else {
			return (ImmediateTransition)trans;
		}
	}
	
	
	/**
	 * Searches a transition with the given {@code name} and additionally performs a 
	 * check if the found transition is an instance of TimedTransition or a
	 * sub-class.
	 * 
	 * @param net A net containing the transition.
	 * @param name The name of the transition
	 * @return the found TimedTransition object or {@code null} if either the
	 * transition was not found or is not an instance of TimedTransition. 
	 */
	public TimedTransition getTimedTransitionWithName(Net net, String name){
		Transition trans = net.findTransitionByName(name);
		if (trans == null){
			return null;
		}
		if (!(trans instanceof TimedTransition)){
			Syslog.info("There is no TimedTransition with the name '"+name+"'. However, "+
						"a Transition of a different type matches the given name.");
			return null;
		} else {
			return (TimedTransition)trans;
		}
	}
	
	/**
	 * Searches a transition with the given {@code id} and additionally performs a 
	 * check if the found transition is an instance of TimedTransition or a
	 * sub-class.
	 * 
	 * @param net A net containing the transition.
	 * @param id The id of the transition
	 * @return the found TimedTransition object or {@code null} if either the
	 * transition was not found or is not an instance of TimedTransition. 
	 */
	public TimedTransition getTimedTransitionWithId(Net net, String id){
		Transition trans = net.findTransitionById(id);
		if (trans == null){
			return null;
		}
		if (!(trans instanceof TimedTransition)){
			Syslog.info("There is no TimedTransition with the id '"+id+"'. However, "+
						"a Transition of a different type matches the given id.");
			return null;
		} else {
			return (TimedTransition)trans;
		}
	}
	
	/**
	 * Creates a substitution transition bound to net and registers it in that same net.
	 */
	public SubstitutionTransition addSubstitutionTransition(Net net, String name){
		SubstitutionTransition trans = new SubstitutionTransition(net,name);
		net.addTransition(trans);
		return trans;
	}
	
	/**
	 * Searches a transition with the specified {@code substId} and returns
	 * it if it is an instance of SubstitutionTransition or a sub-class.
	 * 
	 * @param net A net containing the transition.
	 * @param substId The id of the transition
	 * @return the SubstitutionTransition object or {@code null} if either it does not exist or is not
	 * an instance of SubstitutionTransition or a sub-class.
	 */
	public SubstitutionTransition getSubstituionTransitionWithId(Net net, String substId){
		Transition trans = net.findTransitionById(substId);
		if (trans == null){
			return null;
		}
		// Same pattern as the other typed lookups: a wrong type gives null plus an info log entry.
		if (!(trans instanceof SubstitutionTransition)){
			Syslog.info("There is no SubstitutionTransition with id '"+substId+"'. However, "+
						" a Transition of a different type matches the given id.");
			return null;
		} else {
			return (SubstitutionTransition)trans;
		}
	}
	
	
	/**
	 * Name-based counterpart of getSubstituionTransitionWithId, with the same null rules.
	 */
	public SubstitutionTransition getSubstitutionTransitionWithName(Net net, String name){
		Transition trans = net.findTransitionByName(name);
		if (trans == null){
			return null;
		}
		if (!(trans instanceof SubstitutionTransition)){
			Syslog.info("There is no SubstitutionTransition with name '"+name+"'. However, "+
						" a Transition of a different type matches the given name.");
			return null;
		} else {
			return (SubstitutionTransition)trans;
		}
		
	}
	
	/**
	 * Creates a new replication for the given net substitution transition and adds it to the
	 * substitution transition.
	 * 
	 * @param substTrans The net substitution transition for which the replication
	 * is created.
	 * 
	 * @return The new replication object.
	 */
	public Replication createReplication(SubstitutionTransition substTrans){
		// The replication gets its parent at construction and is then attached to it, so both
		// sides refer to each other.
		Replication replica = new Replication(substTrans);
		substTrans.addReplication(replica);
		return replica;
	}
	
	/**
	 * Creates a new InputArc which connects a Place and a Transition and adds it to the given net.
	 * 
	 * @param net A net containing the given place and transition
	 * @param place A place which is the source of the new arc.
	 * @param trans A transition which is the target of the new arc.
	 * @param inscription An expression representing the inscription.
	 * 
	 * @return The new InputArc object.
	 */
	public InputArc addInputArc(Net net, Place place, Transition trans, String inscription){
		InputArc arc = new InputArc(net,place,trans,inscription);
		// An arc is registered in three places: the transition's inputs, the place's outputs (an
		// input arc leaves the place), and the net. Skipping one leaves the node links and the
		// net's arc list out of step.
		trans.addInputArc(arc);
		place.addOutputArc(arc);
		net.addArc(arc);
		return arc;
	}
	
	/**
	 * Creates a new OutputArc which connects a Transition and a Place and adds it to the given net.
	 * 
	 * @param net A net containing the given place and transition
	 * @param trans A transition which is the source of the new arc.
	 * @param place A place which is the target of the new arc.
	 * @param inscription An expression representing the inscription.
	 * 
	 * @return The new OutputArc object.
	 */
	public OutputArc addOutputArc(Net net, Transition trans, Place place, String inscription){
		OutputArc arc = new OutputArc(net,trans,place,inscription);
		// The mirror of addInputArc: an output arc enters the place, so it becomes one of the
		// place's input arcs.
		trans.addOutputArc(arc);
		place.addInputArc(arc);
		net.addArc(arc);
		return arc;
	}
	
	/**
	 * Creates a new Definition object, sets name and expression and
	 * adds it to the given net.
	 * 
	 * @param net The net to which a definition should be added
	 * @param name The name of the definition
	 * @param expression The value expression of the definition
	 * 
	 * @return A new Definition object. This object is added to the net.
	 */
	public Definition addDefinition(Net net, String name, String expression){
		Definition def = new Definition(name,expression);
		net.addDefinition(def);
		return def;
	}
	
	/**
	 * Searches in a given net for a definition with the specified name
	 * 
	 * @param net A net containing the definition
	 * @param name The name of the definition
	 * 
	 * @return A Definition object or {@code null} if the net is empty or contains no such definition.
	 */
	public Definition getDefinitionByName(Net net, String name){
		return net.findDefinitionByName(name);
	}
	
	/**
	 * Adds a new Measure to an existing net.
	 * 
	 * @return the new Measure object.
	 */
	public Measure addMeasure(Net net, String name, String expression){
		Measure measure = new Measure(name, expression);
		net.addMeasure(measure);
		return measure;
	}
	
	/**
	 * Returns the measure with that name as found by the net, or whatever the net reports when
	 * there is none.
	 */
	public Measure getMeasureByName(Net net, String name){
		return net.findMeasureByName(name);
	}
	
	/**
	 * Creates a new LibImport object referring to a file, adds it to the
	 * given net and prepares the net afterwards.
	 * 
	 * @param net A net to which the file should be imported.
	 * @param filename The name of the file that is to be imported
	 * @return the imported file as a LibImport object.
	 */
	public LibImport addLibImport(SCPNet net, String filename){
		LibImport importedLib = new LibImport(filename);
		net.addLibImport(importedLib);
		// The net is prepared as soon as the import is added, so callers do not need to call
		// prepare() before using the net.
		net.prepare();
		return importedLib;
	}
	
	/**
	 * Adds a new record tokentype with a given {@code name} to the record tokentype set of
	 * the given net.
	 * Attribute definitions for the tokentype must be created afterwards. The returned tokentype
	 * object has no attribute definitions.
	 *  
	 * @param net A SCPNet object to which the record tokentype should be added.
	 * @param name The name of the new record tokentype
	 * 
	 * @return the new record tokentype.
	 */
	public RecordTokentype addRecordTokentype(SCPNet net, String name) {
		RecordTokentype recordTokentype = new RecordTokentype(name);
		net.addTokentype(recordTokentype);
		return recordTokentype;
	}
	
	/**
	 * This method constructs an Attribute object using a given tokentype and an Attribute definition.
	 * 
	 * @param recordTT The parent tokentype to which the attribute definition should belong
	 * @param name A valid name for the attribute
	 * @param type A valid type for the attribute
	 * @return An Attribute object 
	 */
	public Attribute getAttribute(RecordTokentype recordTT, String name, String type) {
		Attribute tempAttrib = new Attribute(recordTT, name, new DummyAttributeType(type));
		recordTT.addAttribute(tempAttrib);
		// The type is passed as an unresolved string wrapper, and prepare() runs here so the
		// returned attribute needs no further preparation.
		tempAttrib.prepare();
		return tempAttrib;
	}
	
	/**
	 * creates an empty net object. The base directory of this object is the (abstract) directory
	 * that was given to the constructor of this object.
	 * 
	 * @return a new SCPNet object
	 */
	public SCPNet createNet(){
		// The net is not parsed (second argument false); the file under baseDir only fixes the
		// net's base directory, so for a baseDir of "/work" relative paths resolve against
		// "/work".
		return new SCPNet(new File(baseDir,"dummy.xml"), false);
	}
	
	/**
	 * Creates a SCPNet object by loading the file with the specified name relative to the
	 * base directory that was given to the parent session object.
	 * If no valid file is found, an empty net is created.
	 * 
	 * @param filename a relative (to the session base directory) filename  
	 * @return a new SCPNet object created from the file(if it exists) or an empty net.
	 */
	public SCPNet createNet(String filename){
		return createNet(filename, true);
	}
	
	/**
	 * Creates a new net object. If {@code loadFromFile} is set to {@code true}, 
	 * {@code filename} is used to load the net itself. If a valid file cannot be
	 * found, an empty net will be created.
	 * If {@code loadFromFile} is set to {@code false}, {@code filename} is 
	 * only used to set the base directory of the new net.
	 * 
	 * @param filename a String representing a file which must be parsed to create the new net (if {@code loadFromFile == true}). 
	 * This parameter can be written as a relative (to the session base directory) filepath.
	 * 
	 * @param loadFromFile A boolean specifying whether the new net should be created by parsing {@code filename}.
	 * 
	 * @return a new SCPNet object
	 */
	public SCPNet createNet(String filename, boolean loadFromFile){
		if (loadFromFile){
			// A null result means no usable file was found, and the script gets an empty net with
			// a warning instead of an exception.
			File netFile = SessionUtils.getValidFile(baseDir, filename);
			if (netFile != null){
				return new SCPNet(netFile, true);
			} else {
				Syslog.warn("Session.createFile: Could not create SCPNet from file '"+
							filename +"': File not found. Creating empty net!");
				return createNet();	
			}
				
		} else {
			// The file is only joined to baseDir and never read here, so it need not exist.
			return new SCPNet(new File(baseDir,filename), false);
		}
	}
	
	/**
	 * Forces the specified net to perform various checks and returns the results
	 * as an array of Strings.
	 */
	public String[] checkNet(Net net){
		try {
			// Prepare runs before check so the check sees a prepared net. Any exception from
			// either step is logged and turned into null.
			net.prepare();
			List<NetError> errors = net.check();
			// Callers must tell null (check gave no list, or an exception occurred) apart from an
			// empty array (no errors found).
			if (errors == null){
				return null;
			}
			// One message per error, in the order check() returned them.
			String[] messages = new String[errors.size()];
			for (int idx = 0; idx < messages.length; idx++){
				NetError currentError = errors.get(idx);
				messages[idx] = currentError.toString();
			}
			return messages;
		} catch (Exception e){
			Syslog.dump(e);
			return null;
		}
	}
	
	/**
	 * Same as checkNet, but returns the error objects instead of their strings. It has the same
	 * null and empty-array rules.
	 */
	public NetError[] checkNet2(Net net){
		try {
			net.prepare();
			List<NetError> errors = net.check();
			if (errors == null){
				return null;
			}
			
			return errors.toArray(new NetError[errors.size()]);
		} catch (Exception e){
			Syslog.dump(e);
			return null;
		}
	}
	
	/**
	 * Exports the given net to the file {@code filename} (relative to the base directory). First, the given net gets prepared, inlined, and layouted.
	 */
	public boolean exportNet(SCPNet net, String filename){
		try {
			// A null filename is rejected before the net is touched, so it gets no prepare, inline
			// or layout side effects.
			if(filename == null) return false;
			// -- Prepare Net for Export --
			net.prepare();
			net.inline();
			net.layout();
			Document doc = net.getXMLDocument();
			try {
				// -- Dump XML document into file --
				File file = new File(filename);
				if (!file.isAbsolute()){
					file = new File(baseDir, filename);
				}
				OutputStream outStream = new FileOutputStream(file);
				try {
					// Characters that ISO8859-15 cannot encode are written as the writer's replacement
					// character.
					OutputStreamWriter out = new OutputStreamWriter(outStream, "ISO8859-15");
					try {
						XmlHelper.dumpDocument(doc, out);
					} finally {
						// Closing the writer first flushes its buffered characters into the stream;
						// closing the stream afterwards has no further effect.
						out.close();
					}
				} finally {
					outStream.close();
				}
				// True is returned only after the document was written and both closes succeeded.
				// Every exception path falls through to false.
				return true;
			} catch (IOException ex) {
				Syslog.dump(ex);
			}
		} catch (Exception e){
			Syslog.dump(e);
		}
		return false;
	}
	
	
	/**
	 * Searches in the given net for a module with the specified name.
	 * If the module is found, the Module instance is returned, otherwise
	 * {@code null} is returned.
	 */
	public Module getModuleWithName(Net net, String name){
		Module mod = net.findModuleByName(name);
		return mod;
	}
	
	
	/**
	 * Creates a new instance of a given base Module and adds it to the given net.
	 */
	public ModuleInstance createModuleInstance(Net net, Module baseModule, String instanceName){
		// The base module builds the instance; it only becomes part of the net through
		// addModuleInstance.
		ModuleInstance instance = 
			baseModule.createInstance(instanceName);
		
		net.addModuleInstance(instance);
		
		return instance;
	}
	
	/**
	 * Creates a new ModulePin, adds it to the given instance and to the given net.
	 * 
	 * @return the new pin or {@code null} if the base module has no matching input port.
	 */
	public ModulePin addModuleInputPin(Net net, ModuleInstance instance, String inputPinName){
		Module baseModule = instance.getModule();
		
		ModulePort port = baseModule.getPortByName(inputPinName); 
		// The port must exist and be an ExternalInputPort. A same-named output port is rejected,
		// and nothing is added in that case.
		if (port == null || !(port instanceof ExternalInputPort)){
			Syslog.error("Session.addModuleInputPin: No port matching the input pin name was found.");
			return null;
		}
		
		// The pin takes the port's name, which links it to the port checked above.
		ModulePin pin = new ModulePin(inputPinName, instance);
		instance.addInputPin(pin);
		net.addModulePin(pin);
		return pin;
	}
	
	
	/**
	 * Creates a new ModulePin, adds it to the given instance and to the given net.
	 * 
	 * @return the new pin or {@code null} if the base module has no matching output port.
	 */
	public ModulePin addModuleOutputPin(Net net, ModuleInstance instance, String outputPinName){
		Module baseModule = instance.getModule();
		
		ModulePort port = baseModule.getPortByName(outputPinName); 
		// Only an ExternalOutputPort qualifies. On rejection neither the instance nor the net is
		// changed.
		if (port == null || !(port instanceof ExternalOutputPort)){
			Syslog.error("Session.addModuleOutputPin: No port matching the output pin name was found.");
			return null;
		}
		
		ModulePin pin = new ModulePin(outputPinName, instance);
		instance.addOutputPin(pin);
		net.addModulePin(pin);
		return pin;
	}
	
	
	/**
	 * Selects the implementation with the given name for a given ModuleInstance.
	 * 
	 * @return The name of the selected implementation, or {@code null} if the module has none of
	 * that name; the instance then keeps its implementation.
	 */
	public String selectModuleImplementation(ModuleInstance instance, String implName){
		ModuleImplementation impl =
				instance.getModule().getImplementationByName(implName);
		if (impl == null){
			Syslog.error("Session.selectModuleImplementation: No implementation named '"+implName+"'.");
			return null;
		}
		instance.setImplementation(impl);
		
		// The name is read back from the instance rather than copied from implName, so it reports
		// what the instance actually holds.
		return instance.getImplementation().getName();
	}
	
	/**
	 * Stores the raw string on the instance without validation. It is only interpreted when the
	 * instance is prepared, as in getModuleParameterValue.
	 */
	public void setModuleParameter(ModuleInstance instance, String paramName, String paramValue){
		instance.setParameter(paramName, paramValue);
	}
	
	/**
	 * Gets the value of some Modules parameter after performing a call to ModuleInstance.prepare().
	 * 
	 * @return the value of this parameter or {@code null} if it is not set.
	 */
	public String getModuleParameterValue(ModuleInstance instance, String paramName){
		// prepare() runs on every read, so reading a parameter value is not free of side effects.
		instance.prepare();
		ParameterValueContainer tmpContainer = instance.getValues();
		Parameter param = tmpContainer.getParameter(paramName);
		if (param != null){
			ParameterValue value = tmpContainer.get(param);
			// Null here means the parameter exists but has no value. Null below means no parameter
			// with that name.
			return (value != null) ? value.getRawValue() : null;
		}
		
		return null;
	}
	
	/**
	 * Uses the given filename to look up an XML file below {@code this.baseDir + "/Tables"},
	 * parses it and passes the resulting document to the data handler.
	 * 
	 * @param filename The filename containing the document describing the warehouse parameters
	 * @return true iff a file was found, parsed successfully and handed to the data handler.
	 */
	public boolean initializeWarehouse(String filename){
		 
		// The lookup directory is baseDir plus "Tables"; for a baseDir of "/work" that is
		// "/work/Tables".
		File searchPath = new File(this.baseDir.getPath()+File.separator+"Tables");
		File xmlFile = SessionUtils.getValidFile(searchPath, filename);
		if (xmlFile == null){
			Syslog.error("Session.initializeWarehouse: Cannot find file '"+filename+"' or '"
							+baseDir.getAbsolutePath()+File.separator+filename+"'");
			return false;
		}
		Document doc = null;
		try {
			// Parsing Document
			doc = XmlHelper.documentBuilder().parse(xmlFile);
		} catch (Exception e){
			Syslog.error("Session.initializeWarehouse: Error while parsing xml-file.");
			Syslog.dump(e);
			return false;
		}
		
		// The data handler is updated only with a parsed, non-null document. Every failure path
		// returns false and leaves it untouched.
		if (doc != null){
			dataHandler.initDocument(doc);
			return true;
		} else {
			Syslog.error("Session.initializeWarehouse: DataHandler not updated, document extracted from file was 'null'.");
			return false;
		}
		
	}
	
	/**
	 * Stops the execution of the current JavaScript with a GPSCException.
	 * @throws GPSCException
	 */
	public void throwException() throws GPSCException{
		throwException("no reason given.");
	}
	
	/**
	 * Stops the execution of the current JavaScript with a GPSCException.
	 * The {@code reason} is passed to the GPSCException object.
	 * 
	 * @param reason (String) the reason for the termination.
	 * @throws GPSCException
	 */
	public void throwException(String reason) throws GPSCException {
		// The reason is prefixed, so throwException("bad input") raises "JAVASCRIPT ERROR: bad
		// input". The no-argument form gives "JAVASCRIPT ERROR: no reason given."
		throw new GPSCException("JAVASCRIPT ERROR: "+reason);
	}
	
}
