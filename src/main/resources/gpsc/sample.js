// Builds a small net around the module "Server" of server.xml, checks it and
// exports it, inlined and laid out, to sample-export.xml in the base folder.
var net = session.createNet("server.xml");
var job = session.addRecordTokentype(net, "Job");
session.getAttribute(job, "prio", "int");
session.getAttribute(job, "name", "string");
session.addDefinition(net, "limit", "10");

var queue = session.addPlace(net, "queue", "Job", "limit", "FIFO", null,
		'{prio=1; name="a"}, {prio=2; name="b"}');
var done = session.addPlace(net, "done", "int", null, null, null, null);
var start = session.addImmediateTransition(net, "start", "1", "2.5");
var finish = session.addTimedTransition(net, "finish", "Uni(1, 2)");

var srv = session.createModuleInstance(net, session.getModuleWithName(net, "Server"), "srv");
session.selectModuleImplementation(srv, "simple");
session.setModuleParameter(srv, "rate", "3.0");
var srvIn = session.addModuleInputPin(net, srv, "in");
var srvOut = session.addModuleOutputPin(net, srv, "out");

session.addInputArc(net, queue, start, "x");
session.addOutputArc(net, start, srvIn, "new(x.prio)");
session.addInputArc(net, srvOut, finish, "y");
session.addOutputArc(net, finish, done, "y");

var clock = session.addSubstitutionTransition(net, "clock");
var repl = session.createReplication(clock);
var ticks = session.addPlace(repl, "ticks", "int", null, null, null, "0");
var tick = session.addTimedTransition(repl, "tick", "Det(1)");
session.addOutputArc(repl, tick, ticks, "new(1)");

session.addMeasure(net, "served", "#done");

var errors = session.checkNet(net);
if (errors == null || errors.length > 0)
	session.throwException(errors == null ? "the check failed" : errors[0]);
if (!session.exportNet(net, "sample-export.xml"))
	session.throwException("the export failed");
