/*
 * Collects runtime performance figures and writes them to a properties exchange file, a CSV file
 * or standard output. Per-method call timing is added by rewriting classes with Javassist.
 * decorateClass injects calls to startProbeCPUTime and stopProbeCPUTime through the static
 * INSTANCE, and commitAllClassDecoration loads the rewritten classes. start() launches three
 * sampling threads (CPU load from the debug service, JVM heap and non-heap use, and ring-buffer
 * fill from the acquisition engine) and enables the call-time probes. stop() joins those threads
 * and keeps each probe object as its own result, so CPU, memory and ring-buffer figures appear in
 * the exports only after a stop().
 */
package fr.m2m.hal;

import fr.hcm.client.services.debug.IHCMDebug;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;

public class PerformanceMonitoring implements IPerformanceMonitoring
{
    /**
     * Call-time probes keyed by the name decorateClass builds, such as "a.B.run [ int,]". Entries
     * are created on first lookup and are never removed here; reset only zeroes them.
     */
    private final         Map<String, IProbeCPUTime>      probeCPUTimeMap = new HashMap<>();
    private               IProbeCPULoad                   probeCPULoad;
    /**
     * Each result field is set by stop() and is the same object as its probe, so a later reset or
     * start changes what it reports. A result stays null until the first stop, and the exports
     * treat null as not available.
     */
    private               IProbeCPULoadResult             probeCPULoadResult;
    private               IProbeMemoryLoad                probeMemoryLoad;
    private               IProbeMemoryLoadResult          probeMemoryLoadResult;
    private 			  ProbeRingBufferLoad             probeRingBufferLoad;
    private               IProbeRingBufferLoadResult      probeRingBufferLoadResult;
    /**
     * Created lazily by getPmExportPropertiesFile and then reused.
     */
    private               PMExportProperties              pmExportProp;
    private final         IHCMDebug                       hcmDebug;
    private final         IAcquisitionEngine              acquisitionEngine;
    /**
     * Exchange file path, resolved once at construction from the GEK_LOG_HOME environment
     * variable.
     */
    private final         String                          pmExportFilePath   = Paths.get(System.getenv("GEK_LOG_HOME"), "PM.properties").toString();
    /**
     * Set by the constructor so that code injected by decorateClass, which holds no reference to
     * this object, can reach it. The last instance constructed is the one used.
     */
    public static         PerformanceMonitoring           INSTANCE;
    /**
     * Milliseconds each sampling thread sleeps between two samples, read once from a system
     * property. A non-numeric value makes construction throw NumberFormatException.
     */
    private final         int                             generalProbeRefreshPeriod = Integer.parseInt(System.getProperty("PerformanceMonitoringGeneralProbeRefreshPeriod", "1000")); // Probe Refresh rate: 1000ms By default

    public PerformanceMonitoring(IHCMDebug hcmDebug, IAcquisitionEngine acquisitionEngine)
    {
        this.hcmDebug = hcmDebug;
        this.acquisitionEngine = acquisitionEngine;

        INSTANCE = this;
    }

    //-----------------------------------------------------------------------------------
    // Start/Stop methods CallTime probes
    //
    private final ClassPool                               CLASS_POOL       = ClassPool.getDefault();
    /**
     * Classes opened for editing but not yet loaded. Keeping one CtClass per name lets several
     * methods of the same class be decorated before a single commit.
     */
    private final Map<String, CtClass>                    decorateClasses  = new HashMap<>();

    public void decorateClass(String className, String methodName, Class<?>[] methodParamClasses)
    {
        try
        {
            // paramTypes becomes part of the probe name: each parameter adds a space, its class
            // name and a comma. For example, (int, String) gives " int, java.lang.String,", while
            // null or an empty array gives "", which yields a name like "pkg.Cls.run []".
            String paramTypes = "";
            CtClass[] paramsType = null;
            if (methodParamClasses != null)
            {
                paramsType = new CtClass[methodParamClasses.length];
                for (int i = 0; i < methodParamClasses.length; i++)
                {
                    paramsType[i] = CLASS_POOL.get(methodParamClasses[i].getName());
                    paramTypes += " " + methodParamClasses[i].getName() + ",";
                }
            }

            CtClass cl = decorateClasses.get(className);
            if (cl == null)
            {
                cl = CLASS_POOL.get(className);
                decorateClasses.put(className, cl);
            }
            // getDeclaredMethod searches only methods declared in this class, not inherited ones.
            // It throws NotFoundException when nothing matches, and the catch rethrows that as a
            // RuntimeException.
            CtMethod m = cl.getDeclaredMethod(methodName, paramsType);

            // Javassist compiles these strings into the method body, so the class must be named by
            // its full path and the probe name is embedded as a literal. Both calls use the same
            // name so that they reach one probe.
            String begin = String.format("fr.m2m.hal.PerformanceMonitoring.INSTANCE.startProbeCPUTime(\"%s.%s [%s]\");", className, methodName, paramTypes);
            String end = String.format("fr.m2m.hal.PerformanceMonitoring.INSTANCE.stopProbeCPUTime(\"%s.%s [%s]\");", className, methodName, paramTypes);

            m.insertBefore(begin);
            // insertAfter without its finally flag runs only on normal return. When the method
            // throws, stopProbeCPUTime is skipped, so that call is counted but its time is not
            // added.
            m.insertAfter(end);
            // Creating the probe now puts it in the map before start(), which enables only probes
            // already present. A probe first created by an injected call after start() stays
            // disabled and records nothing until the next start.
            getProbeCPUTime(String.format("%s.%s [%s]", className, methodName, paramTypes));   // Instancier la probe pour la garder en mémoire
        }
        catch (Throwable th)
        { throw new RuntimeException(th); }
    }

    public void commitAllClassDecoration()
    {
        try
        {
        	// toClass defines each edited class in a class loader, and the JVM refuses to define a
        	// class that loader has already loaded. So this must run before the target classes are
        	// first used.
        	for (CtClass clazz : decorateClasses.values())
        	{
	            // detach drops the class from the shared ClassPool, so a later CLASS_POOL.get
	            // reads the class file again rather than returning this edited copy.
	            clazz.detach();
        		clazz.toClass();
        	}

        	// Clearing lets a later decorateClass start from fresh CtClass objects.
        	decorateClasses.clear();
        }
        catch (Throwable th)
        { throw new RuntimeException(th); }
    }

    //-----------------------------------------------------------------------------------
    // Start/Stop methods par class

    private boolean monitoringStarted = false;

    public void start()
    {
        // The guard keeps a second start() from hitting the probes' own already-running exceptions
        // or starting extra threads.
        if (monitoringStarted)
            return;

        // Each helper creates its probe on first use and reuses it afterwards, so samples from an
        // earlier run remain unless reset() was called.
        startProbeCPULoad();
        startProbeMemoryLoad();
        startProbeRingBufferLoad();

	    probeCPUTimeMap.values().forEach(p -> p.enable(true));

	    monitoringStarted = true;
    }

    public void stop()
    {
        if (!monitoringStarted)
            return;

        // Each probe stop joins its sampling thread, which first finishes its current sleep. This
        // call can therefore block for up to about one refresh period per thread, one thread after
        // another.
        stopProbeCPULoad();
        stopProbeMemoryLoad();
        stopProbeRingBufferLoad();

        probeCPUTimeMap.values().forEach(p -> p.enable(false));

        monitoringStarted = false;
    }

    public void reset()
    {
    	// The null checks cover a reset before any start, when these probes do not exist yet.
    	if(probeCPULoad != null)
    		probeCPULoad.reset();
    	if(probeMemoryLoad != null)
    		probeMemoryLoad.reset();
    	if(probeRingBufferLoad != null)
    		probeRingBufferLoad.reset();
    	// ProbeCPUTime.reset also clears enabled, so call-time probes record nothing afterwards
    	// until enable(true) is called. start() does that only when monitoring is not already
    	// running.
    	probeCPUTimeMap.values().forEach(p -> p.reset());
    }

	//-----------------------------------------------------------------------------------
	//	CPU Probe CPU Load

    private double getCPULoad()
    {
    	// ProbeCPULoad takes each of its samples through this call.
    	return hcmDebug.getCPULoad();
    }

	//-----------------------------------------------------------------------------------
	//	CPU Probe CallTime

    public void startProbeCPUTime(String commandName)
    {
        // Reached from injected code. An unknown name creates a new probe, which starts disabled
        // and ignores this call.
        getProbeCPUTime(commandName).start();
    }

    private IProbeCPUTime getProbeCPUTime(String commandName)
    {
    	// The probe is created on first lookup and starts disabled.
    	IProbeCPUTime probe = probeCPUTimeMap.get(commandName);

        if (probe == null)
        {
        	probe = new ProbeCPUTime(commandName);
        	probeCPUTimeMap.put(commandName, probe);
        }

        return probe;
    }

    public void stopProbeCPUTime(String commandName)
    {
        getProbeCPUTime(commandName).stop();
    }

    //-----------------------------------------------------------------------------------
    //  PM export pour le sdt

    public PMExportProperties getPmExportPropertiesFile()
    {
    	// One instance is reused, so each save writes every value set so far, including values set
    	// by the other export method.
    	if(pmExportProp == null)
    		pmExportProp = new PMExportProperties();

    	return pmExportProp;
    }

    public void exportMissedDataRateToSdtExchangeFile(double missedDataRate)
    {
    	// Only the loss rate is updated here, but the save below writes the whole property set.
    	getPmExportPropertiesFile().setDataLossRate(missedDataRate);
        try
    	{
			getPmExportPropertiesFile().save(pmExportFilePath);
    	}
    	catch (IOException e)
		{ throw new RuntimeException(e); }
    }

    /**
     * Exporte les moyennes des mesures dans le fichier d'échange sdt
     * (-1 pour les mesures non disponibles)
     */
    public void exportToSdtExchangeFile()
    {
        // -1 marks a measure that has no stored result, that is, before the first stop().
        if (probeCPULoadResult != null)
            getPmExportPropertiesFile().setCpuLoadAvg(probeCPULoadResult.getCPULoadAvg());
        else
            getPmExportPropertiesFile().setCpuLoadAvg(-1);

	    //--- RingBufferLoad
		if (probeRingBufferLoadResult != null)
			getPmExportPropertiesFile().setRingBufferLoadAvg(
							probeRingBufferLoadResult.getRingBufferLoadAvg() * 100 / probeRingBufferLoadResult.getFrameCountMax());
		else
			getPmExportPropertiesFile().setRingBufferLoadAvg(-1);

        // Les méthodes à exporter
        probeCPUTimeMap.values().forEach(p ->
        {
	        // These names match what decorateClass builds for the parameterless run and
	        // buildImages methods, whose empty parameter list gives " []". If those methods were
	        // never decorated, the setters are not called.
	        if(p.getName().equals("fr.cea.impact.moteur.scheduler.SequenceAcquisition.run []"))
		        getPmExportPropertiesFile().setRunTimeAvg(p.getCallTimeAvg());
	        if(p.getName().equals("fr.cea.impact.moteur.scheduler.SequenceAcquisition.buildImages []"))
		        getPmExportPropertiesFile().setBuildImagesTimeAvg(p.getCallTimeAvg());
        });

        try
	    {
		    // An IOException while saving is rethrown unchecked.
		    getPmExportPropertiesFile().save(pmExportFilePath);
	    }
        catch (IOException e)
	    { throw new RuntimeException(e); }
    }

	//-----------------------------------------------------------------------------------
    //  Export CSV

	/**
	 * Exporte les mesures de PM dans un fichier CSV
	 * @param csvFile < le fichier dans lequel écrire les mesures
	 */
    public void exportToCSV(File csvFile)
    {
	    // The pattern "0.###" writes at most three decimals with no grouping, and the English
	    // symbols force a dot as decimal mark whatever the default locale. For example, 12.34567
	    // becomes "12.346" and 2.0 becomes "2".
	    DecimalFormat df = new DecimalFormat("0.###", new DecimalFormatSymbols(Locale.ENGLISH));

	    String sep = ";";
	    String cr = "\n";

	    // try-with-resources closes the writer even when a write fails.
	    try(FileWriter fw = new FileWriter(csvFile))
	    {
		    // Each row is a label followed by values, each value followed by ";", so list rows end
		    // with a trailing separator.
		    fw.write("Capture Performance Monitoring Results:");
		    fw.write(sep);

		    fw.write("Version");
		    fw.write(sep);
		    fw.write("1");
		    fw.write(cr);

		    //--- CPU Load
		    if(probeCPULoadResult != null)
		    {
			    // Written only when a stop() has stored a CPU result.
			    fw.write("CPU Load AVG (%)");
			    fw.write(sep);
			    fw.write(df.format(probeCPULoadResult.getCPULoadAvg()));
			    fw.write(cr);

			    fw.write("CPU Load (%)");
			    fw.write(sep);
			    for (double val : probeCPULoadResult.getAllMeasures())
			    {
				    fw.write(df.format(val));
				    fw.write(sep);
			    }
			    fw.write(cr);
		    }

		    //--- Memory Load
		    if(probeMemoryLoadResult != null)
		    {
			    fw.write("RAM Load AVG Heap (Mo)");
			    fw.write(sep);
			    // Dividing by 1_000_000 turns bytes into decimal megabytes. The average is already
			    // a double, so nothing is truncated.
			    fw.write(df.format(probeMemoryLoadResult.getMemoryLoadHeapAvg() / 1_000_000));
			    fw.write(cr);

			    fw.write("RAM Load AVG NoHeap (Mo)");
			    fw.write(sep);
			    fw.write(df.format(probeMemoryLoadResult.getMemoryLoadNoHeapAvg() / 1_000_000));
			    fw.write(cr);

			    fw.write("RAM Load Heap (Mo)");
			    fw.write(sep);
			    for (long val : probeMemoryLoadResult.getMemoryLoadHeapMeasures())
			    {
				    // val is a long count of bytes, so the 1_000_000.0 divisor keeps the fraction.
				    // An integer divisor would cut 1_500_000 bytes down to 1 instead of 1.5.
				    fw.write(df.format(val / 1_000_000.0));
				    fw.write(sep);
			    }
			    fw.write(cr);

			    fw.write("RAM Load NoHeap (Mo)");
			    fw.write(sep);
			    for (long val : probeMemoryLoadResult.getMemoryLoadNoHeapMeasures())
			    {
				    fw.write(df.format(val / 1_000_000.0));
				    fw.write(sep);
			    }
			    fw.write(cr);
		    }

		    //--- Ring Buffer Load
		    if(probeRingBufferLoadResult != null)
		    {
			    fw.write("Ring Buffer Load AVG (%)");
			    fw.write(sep);
			    // The average sample is expressed as a percentage of the maximum count read from
			    // the engine. For example, an average of 30 with a maximum of 120 gives 25. If the
			    // engine was never started while sampling, the maximum stays -1 and the figure
			    // comes out negative.
			    fw.write(df.format(probeRingBufferLoadResult.getRingBufferLoadAvg() * 100 / probeRingBufferLoadResult.getFrameCountMax()));
			    fw.write(cr);

			    fw.write("Ring Buffer Load (%)");
			    fw.write(sep);
			    for (int val : probeRingBufferLoadResult.getAllMeasures())
			    {
				    // Multiplying by 100.0 makes the division floating-point, so a sample of 45
				    // with a maximum of 120 gives 37.5 instead of an integer result.
				    fw.write(df.format(val * 100.0 / probeRingBufferLoadResult.getFrameCountMax()));
				    fw.write(sep);
			    }
			    fw.write(cr);
		    }

		    //--- Call Time probes
		    fw.write("Methods call stats:");
		    fw.write(cr);

		    fw.write("Probe name");
		    fw.write(sep);
		    fw.write("Call count");
		    fw.write(sep);
		    fw.write("Total call time (ms)");
		    fw.write(sep);
		    fw.write("Call time AVG (ms)");
		    fw.write(sep);
		    fw.write("Call time MAX (ms)");
		    fw.write(sep);
		    fw.write("Call time MAX AVG (ms)");
		    fw.write(sep);
		    fw.write("Call time MAX AVG count");
		    fw.write(cr);

		    // The lambda may not throw the checked IOException, so each failure is wrapped. The
		    // wrapped exception still leaves the try block, which closes the writer.
		    probeCPUTimeMap.values().forEach(p ->
		    {
			    try
			    {
				    fw.write(p.getName());
				    fw.write(sep);
				    fw.write(p.getCallCount() + "");
				    fw.write(sep);
				    fw.write(df.format(p.getTotalCallTime()));
				    fw.write(sep);
				    fw.write(df.format(p.getCallTimeAvg()));
				    fw.write(sep);
				    fw.write(df.format(p.getCallTimeMax()));
				    fw.write(sep);
				    fw.write(df.format(p.getCallTimeMaxAvg()));
				    fw.write(sep);
				    // getCallTimeMaxAvg, written just above, fills the count that
				    // getCallTimeMaxAvgValueCount returns, so these two columns must stay in this
				    // order.
				    fw.write(df.format(p.getCallTimeMaxAvgValueCount()));
				    fw.write(cr);
			    }
			    catch(IOException e)
			    { throw new RuntimeException(e); }
		    });
	    }
	    catch (IOException e)
	    { throw new RuntimeException(e); }
    }

    //-----------------------------------------------------------------------------------
    // Export funcs

    public void printStat()
    {
        // Builds the same figures as the CSV export as one block on standard output, with the
        // call-time probes listed first.
        StringBuilder sb = new StringBuilder();
        sb.append("---------------------------------------------------------------");
        sb.append(System.lineSeparator());
        sb.append("--- Capture Performance Monitoring Results:");
        sb.append(System.lineSeparator());

        // Methods CallTime Stats
        sb.append("--- Methods call stats:");
        sb.append(System.lineSeparator());
        // ProbeCPUTime.toString evaluates getCallTimeMaxAvg before the value count, so the count
        // it shows is filled.
        probeCPUTimeMap.values().forEach(p -> sb.append("    " + p.toString() + System.lineSeparator()));

	    //--- CPU Load
	    if(probeCPULoadResult != null)
	    {
		    sb.append("--- CPU Load:");
		    sb.append(System.lineSeparator());
		    sb.append(String.format("    Average=%.2f %%", probeCPULoadResult.getCPULoadAvg()));
		    sb.append(System.lineSeparator());
		    sb.append("    Measures={ ");
		    for (double val : probeCPULoadResult.getAllMeasures())
			    sb.append(String.format("%.2f; ", val));
		    sb.append(" }");
		    sb.append(System.lineSeparator());
		}

	    //--- Memory Load
	    if(probeMemoryLoadResult != null)
	    {
		    sb.append("--- RAM Load:");
		    sb.append(System.lineSeparator());
		    sb.append(String.format("    AVG: Heap=%.2f Mo  No Heap=%.2f Mo", probeMemoryLoadResult.getMemoryLoadHeapAvg() / 1_000_000, probeMemoryLoadResult.getMemoryLoadNoHeapAvg() / 1_000_000));
		    sb.append(System.lineSeparator());
		    sb.append("    Measures Heap={ ");
		    for (long val : probeMemoryLoadResult.getMemoryLoadHeapMeasures())
			    sb.append(String.format("%.2f; ", val / 1_000_000.0));
		    sb.append(" }");
		    sb.append(System.lineSeparator());
		    sb.append("    Measures NoHeap={ ");
		    for (long val : probeMemoryLoadResult.getMemoryLoadNoHeapMeasures())
			    sb.append(String.format("%.2f; ", val / 1_000_000.0));
		    sb.append(" }");
		    sb.append(System.lineSeparator());
	    }

	    //--- Ring Buffer Load
	    if(probeRingBufferLoadResult != null)
	    {
		    sb.append("--- Ring Buffer Load:");
		    sb.append(System.lineSeparator());
		    sb.append(String.format("    Average=%.2f %%", probeRingBufferLoadResult.getRingBufferLoadAvg()));
		    sb.append(System.lineSeparator());
		    sb.append("    Measures={ ");
		    // These are the raw samples from the engine, with 0 for each tick when the engine was
		    // not started.
		    for (int val : probeRingBufferLoadResult.getAllMeasures())
			    sb.append(String.format("%d; ", val));
		    sb.append(" }");
		    sb.append(System.lineSeparator());
	    }

        sb.append("---------------------------------------------------------------");
        sb.append(System.lineSeparator());

        System.out.println(sb.toString());
    }

    //-----------------------------------------------------------------------------------
    //-----------------------------------------------------------------------------------
    // Probes

    //-----------------------------------------------------------------------------------


    public interface IProbeCPULoad
    {
        void start();

        // Retourne le résultat de la mesure
        IProbeCPULoadResult stop();

        void reset();
    }

    public interface IProbeCPULoadResult
    {
    	List<Double> getAllMeasures();
    	double getCPULoadAvg();
    }

    /**
     * Samples CPU load on its own thread every generalProbeRefreshPeriod ms and serves as its own
     * result. Samples survive stop(), and a new run appends to them until reset.
     */
    private class ProbeCPULoad implements IProbeCPULoad, IProbeCPULoadResult
    {
        private Thread thMonitor;
        /**
         * volatile so the sampling thread sees the false written by stop() and leaves its loop.
         */
        private volatile boolean run = false;
        private final List<Double> measures = new LinkedList<Double>();
        private double measureAvg;

        /**
         * Clears the samples and the average. Because this object is also the stored result, the
         * figures from the last stop are cleared too.
         */
        @Override
        public void reset()
        {
        	measureAvg = 0.0;
        	measures.clear();
        }

        @Override
        public void start()
        {
            // Starting twice throws; PerformanceMonitoring avoids this through monitoringStarted.
            if (run)
                throw new RuntimeException();

            run = true;
            thMonitor = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    // This first reading is discarded; only readings taken after each sleep are
                    // stored.
                    getCPULoad();
                    while (run)
                    {
                        // Because the thread sleeps before sampling, nothing is stored until one
                        // period has passed. After stop() the loop still finishes its current
                        // sleep and adds one last sample.
                        try
                        { Thread.sleep(generalProbeRefreshPeriod); }
                        catch (InterruptedException e)
                        { throw new RuntimeException(e); }

                        measures.add(getCPULoad());
                    }
                };
            }, "Capture_ProbeCPULoad");
            thMonitor.start();
        }

        @Override
        public IProbeCPULoadResult stop()
        {
            // Returns null when not running, which leaves the caller's stored result null.
            if (run)
            {
                run = false;
                try
                { thMonitor.join(); }
                catch (InterruptedException e)
                { throw new RuntimeException(e); }

                int measureNb = measures.size();
                double sum = 0;
                for (double mes : measures)
                    sum += mes;

                // For example, samples 20, 30 and 40 give 30. With no samples, both sum and count
                // are zero and the floating-point division gives NaN.
                measureAvg = sum / measureNb;

                return this;
            }
            else
                return null;
        }

        //--- IProbeCPULoadResult implementation ---//

        @Override
        public List<Double> getAllMeasures()
        {
        	// Returns the live list rather than a copy, so later starts without a reset keep
        	// adding to what callers hold.
        	return measures;
        }

        @Override
        public double getCPULoadAvg()
        {
            return measureAvg;
        }
    }

    private void startProbeCPULoad()
    {
        if(probeCPULoad == null)
        	probeCPULoad = new ProbeCPULoad();
        probeCPULoad.start();
    }

    private void stopProbeCPULoad()
    {
    	probeCPULoadResult = probeCPULoad.stop();
    }

    //-----------------------------------------------------------------------------------

    public interface IProbeMemoryLoad
    {
        void start();

        // Retourne le résultat de la mesure
        IProbeMemoryLoadResult stop();

        void reset();
    }

    public interface IProbeMemoryLoadResult
    {
        List<Long> getMemoryLoadHeapMeasures();
        List<Long> getMemoryLoadNoHeapMeasures();
        double getMemoryLoadHeapAvg();
        double getMemoryLoadNoHeapAvg();
    }

    /**
     * Samples used heap and non-heap bytes from the platform MemoryMXBean. It keeps running totals
     * and maxima next to the raw lists, so averages need no pass over the lists.
     */
    private class ProbeMemoryLoad implements IProbeMemoryLoad, IProbeMemoryLoadResult
    {
        private Thread thMonitor;
        private volatile boolean run = false;

        public            double   heapTotal; /// Somme de la totalité des mesures
        public            double   noHeapTotal;
        private final List<Long>   measuresHeap   = new LinkedList<>();
        private final List<Long>   measuresNoHeap = new LinkedList<>();
        /**
         * Equals the size of each sample list until reset.
         */
        public            int      measureCount;

        public            double   heapMax;
        public            double   noHeapMax;

        {
            // This initializer runs after the field initializers above, so both lists already
            // exist when reset clears them.
            reset();
        }

        @Override
        public void reset()
        {
            heapTotal = noHeapTotal = 0.0;
            measureCount = 0;
            heapMax = noHeapMax = 0.0;

            measuresHeap.clear();
            measuresNoHeap.clear();
        }

        public void measure() {
            long heapB = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage().getUsed(); // Pour Xmx
            long noHeapB = ManagementFactory.getMemoryMXBean().getNonHeapMemoryUsage().getUsed();

            // Each sample goes to the lists, the totals and the maxima together, keeping all of
            // them aligned.
            measuresHeap.add(heapB);
            measuresNoHeap.add(noHeapB);

            heapTotal += heapB;
            noHeapTotal += noHeapB;
            measureCount++;

            if (heapMax < heapB) heapMax = heapB;
            if (noHeapMax < noHeapB) noHeapMax = noHeapB;
        }

        @Override
        public void start()
        {
            if (run)
                throw new RuntimeException();

            run = true;
            thMonitor = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Unlike the CPU probe, no reading is discarded before the loop.
                    while (run)
                    {
                        try
                        { Thread.sleep(generalProbeRefreshPeriod); }
                        catch (InterruptedException e)
                        { throw new RuntimeException(e); }

                        measure();
                    }
                };
            }, "Capture_ProbeMemoryLoad");
            thMonitor.start();
        }

        /**
         * No average is computed here; the getters derive averages from the totals on each call.
         */
        @Override
        public IProbeMemoryLoadResult stop()
        {
            if (run)
            {
                run = false;
                try
                { thMonitor.join(); }
                catch (InterruptedException e)
                { throw new RuntimeException(e); }

                return this;
            }
            else
                return null;
        }

        //--- IProbeMemoryLoadResult implementation ---//

        @Override
        public double getMemoryLoadHeapAvg()
        {
            // With no samples this is 0.0 divided by zero, which gives NaN.
            return heapTotal / measureCount;
        }

        @Override
        public double getMemoryLoadNoHeapAvg()
        {
            return noHeapTotal / measureCount;
        }

        @Override
        public List<Long> getMemoryLoadHeapMeasures()
        {
        	// Returns the live list rather than a copy.
        	return measuresHeap;
        }

        @Override
        public List<Long> getMemoryLoadNoHeapMeasures()
        {
            return measuresNoHeap;
        }
    }

    private void startProbeMemoryLoad()
    {
        if(probeMemoryLoad == null)
        	probeMemoryLoad = new ProbeMemoryLoad();
        probeMemoryLoad.start();
    }

    private void stopProbeMemoryLoad()
    {
        probeMemoryLoadResult = probeMemoryLoad.stop();
    }

    //-----------------------------------------------------------------------------------

    public interface IProbeRingBufferLoad
    {
        void start();

        // Retourne le résultat de la mesure
        IProbeRingBufferLoadResult stop();

        void reset();
    }

    public interface IProbeRingBufferLoadResult
    {
    	List<Integer> getAllMeasures();
    	double getRingBufferLoadAvg();
    	int getFrameCountMax();
    }

    /**
     * Samples the acquisition engine's getLosslessFrameAvailableCount every period and serves as
     * its own result.
     */
    private class ProbeRingBufferLoad implements IProbeRingBufferLoad, IProbeRingBufferLoadResult
    {
    	private Thread thMonitor;
    	private volatile boolean run = false;
	    private final IAcquisitionEngine acquisitionEngine;
	    private final List<Integer> measures = new LinkedList<>();
	    private double measureAvg;
	    /**
	     * -1 until the first sample taken while the engine is started, then fixed until reset.
	     */
	    private int frameMax = -1;

	    public ProbeRingBufferLoad(IAcquisitionEngine acquisitionEngine)
        {
            this.acquisitionEngine = acquisitionEngine;
        }

	    @Override
	    public void reset()
	    {
	    	measures.clear();
	    	measureAvg = 0;
		    frameMax = -1;
	    }

    	@Override
    	public void start()
    	{
    		if (run)
    			throw new RuntimeException();

    		run = true;
    		thMonitor = new Thread(new Runnable()
    		{
    			@Override
    			public void run()
    			{
    				while (run)
    				{
    					try
    					{ Thread.sleep(generalProbeRefreshPeriod); }
    					catch (InterruptedException e)
    					{ throw new RuntimeException(e); }
    					
    					// While the engine is not started a 0 is stored, which pulls the average
    					// down.
    					if(acquisitionEngine.isStarted()) {
							if(frameMax == -1) {
								// Read only once per reset, so a later change in the engine's
								// maximum is not reflected.
								frameMax = acquisitionEngine.getLosslessFrameAvailableCountMax();
							}
    					
    						measures.add(acquisitionEngine.getLosslessFrameAvailableCount());
    					} else {
    						measures.add(0);
    					}
    				}
    			}
    		}, "Capture_ProbeRingBufferLoad");
    		thMonitor.start();
    	}

    	@Override
    	public IProbeRingBufferLoadResult stop()
    	{
    		if (run)
    		{
    			run = false;
    			try
    			{ thMonitor.join(); }
    			catch (InterruptedException e)
    			{ throw new RuntimeException(e); }

    			int measureNb = measures.size();
    			double sum = 0;
    			// Integer samples are widened to double for the sum.
    			for (double mes : measures)
    				sum += mes;

    			// With no samples this gives NaN, as in the CPU probe.
    			measureAvg = sum / measureNb;

    			return this;
    		}
    		
    		return null;
    	}

	    //--- IProbeRingBufferLoadResult implementation ---//

	    @Override
	    public List<Integer> getAllMeasures()
	    {
		    return measures;
	    }

	    @Override
	    public double getRingBufferLoadAvg()
	    {
	    	return measureAvg;
	    }

	    @Override
	    public int getFrameCountMax()
	    {
		    // -1 until a sample has been taken while the engine was started.
		    return frameMax;
	    }
    }

    private void startProbeRingBufferLoad()
    {
        if(probeRingBufferLoad == null)
        	probeRingBufferLoad = new ProbeRingBufferLoad(acquisitionEngine);
        probeRingBufferLoad.start();
    }

    private void stopProbeRingBufferLoad()
    {
    	probeRingBufferLoadResult = probeRingBufferLoad.stop();
    }

    //-----------------------------------------------------------------------------------
    // Probe CallTime

    public interface IProbeCPUTime
    {
        void start();
        void stop();
        void enable(boolean en);
        void reset();
        String getName();
        long getCallCount();

        double getTotalCallTime(); // ms
        double getCallTimeAvg();   // ms
        double getCallTimeMax();   // ms

        double getCallTimeMaxAvg();   // ms
        long getCallTimeMaxAvgValueCount();
    }

    /**
     * Times calls between start() and stop() with System.nanoTime. Only one start time is held, so
     * a nested call to the same method restarts the timing. The outer stop then records nothing
     * because started is already false, yet both calls are counted.
     */
    public class ProbeCPUTime implements IProbeCPUTime
    {
    	/**
    	 * A probe times nothing until enable(true), which PerformanceMonitoring.start() performs.
    	 */
    	private boolean enabled = false;
    	private boolean started = false;
        private final String probeName;

        private long   t0 = 0;
        private long   t1 = 0;

        /**
         * Raised at start(), so it also counts calls whose stop was skipped or ignored.
         */
        private long   cpt = 0;
        /**
         * Total measured time in nanoseconds.
         */
        private double tt = 0.0;

        /**
         * Largest duration in nanoseconds; it only grows until reset.
         */
        private long   tmax = 0;
        /**
         * Holds durations that were at least half the running maximum when recorded. Since tmax
         * only grows, a duration rejected then could never pass a later threshold. The list
         * therefore holds every candidate, and getCallTimeMaxAvg filters it again.
         */
        private final List<Long> maxList = new LinkedList<>();

        public ProbeCPUTime(String probeName)
        {
            this.probeName = probeName;
        }

	    @Override
	    public void reset()
	    {
		    enabled = false;
		    started = false;

		    t0 = 0;
		    t1 = 0;

		    cpt = 0;
		    tt = 0.0;

		    tmax = 0;
		    maxList.clear();

		    cptMaxAvgValues = 0;
		    // NEGATIVE_INFINITY means no cached value, since any real average is at least zero.
		    maxAvgValue = Double.NEGATIVE_INFINITY;
	    }

	    @Override
    	public void enable(boolean en)
        {
    		enabled = en;
        }

        @Override
        public void start()
        {
            if (enabled)
	        {
		        // Counting here means a call whose stop is skipped still raises the count and
		        // lowers the average.
		        cpt++;
		        t0 = System.nanoTime();
		        started = true;
	        }
        }

        @Override
        public void stop()
        {
	        if (enabled && started)
            {
		        t1 = System.nanoTime();

		        // Elapsed time in nanoseconds, e.g. 2_500_000 for 2.5 ms.
		        long dif = (t1 - t0);
		        if (dif > tmax)
			        tmax = dif;

                // This compares against the possibly just-updated tmax, so a new maximum is always
                // kept because dif >= dif * 0.5.
                if(dif >= tmax * maxPercent)
                    maxList.add(dif);

                tt += dif;

                // The cached max average no longer holds with this duration
                cptMaxAvgValues = 0;
                maxAvgValue = Double.NEGATIVE_INFINITY;
            }
	        // Cleared even when disabled, so a stop without a matching timed start records
	        // nothing.
	        started = false;
        }

        @Override
        public String toString()
        {
            return String.format("[%s]: CallCount=%d  TotalCallTime=%.2f ms  CallTimeAvg=%.3f ms  CallTimeMax=%.2f ms   CallTimeMaxAvg=%.3f ms  CallTimeMaxAvgValueCount=%d", getName() , getCallCount(), getTotalCallTime(), getCallTimeAvg(), getCallTimeMax(), getCallTimeMaxAvg(), getCallTimeMaxAvgValueCount());
        }

        @Override
        public String getName()
        {
            return probeName;
        }

        @Override
        public long getCallCount()
        {
            return cpt;
        }

        @Override
        public double getTotalCallTime()
        {
            // Nanoseconds to milliseconds, e.g. 2_500_000 gives 2.5.
            return tt / 1_000_000.0;
        }

        @Override
        public double getCallTimeAvg()
        {
            // With zero calls this is 0.0 divided by zero, which gives NaN.
            return getTotalCallTime() / getCallCount();
        }

        @Override
        public double getCallTimeMax()
        {
            return tmax / 1_000_000.0;
        }

        //--- Moyenne des mesures supérieures à maxPercent du max

        private final double maxPercent = 0.5;
        /**
         * Number of samples used in the last max-average computation. It is 0 until
         * getCallTimeMaxAvg runs, and again after each timed call or reset.
         */
        private       long   cptMaxAvgValues = 0;
        private       double maxAvgValue = Double.NEGATIVE_INFINITY;

        @Override
        public double getCallTimeMaxAvg()
        {
            // The result is cached after the first non-empty computation, and later calls return
            // it unchanged until the next timed call or reset, which clear this cache and
            // cptMaxAvgValues.
            if(maxAvgValue >= 0.0)
                return maxAvgValue;

            // Example with durations of 10, 4 and 12 ms: 10 is stored (tmax 10), 4 is skipped as
            // below 5, and 12 is stored (tmax 12). The threshold of 6 then keeps 10 and 12, giving
            // an average of 11 ms and a count of 2.
            double threshold = tmax * maxPercent;
            double sum = 0;
            for (long val : maxList)
            {
                if(val >= threshold)
                {
                    cptMaxAvgValues++;
                    sum += val;
                }
            }
            // Nothing is cached on this path, so an empty list is scanned again on each call.
            if(cptMaxAvgValues == 0)
                return 0.0;

            maxAvgValue = (sum / cptMaxAvgValues) / 1_000_000.0;
            return maxAvgValue;
        }

        @Override
        public long getCallTimeMaxAvgValueCount()
        {
            // Meaningful only after getCallTimeMaxAvg has run since the last timed call.
            return cptMaxAvgValues;
        }
    }
}
