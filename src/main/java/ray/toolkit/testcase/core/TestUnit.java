/*
 * Holds one test unit parsed from XML: its testcases, optional include/exclude filters and run
 * sequence, plus the object and reflected method it is bound to. The constructor reads the filters
 * and sequence, builds a Testcase for each "testcase" child and sorts them. bind must run before
 * any execute call, because execute checks for a bound object and a method whose name or @Test
 * value equals the unit name. execute hands each testcase to Testcase.execute and records the last
 * one that finished, and reset clears that run state for the unit and every testcase.
 */
package ray.toolkit.testcase.core;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.w3c.dom.Element;

import ray.toolkit.common.Commons;
import ray.toolkit.testcase.ConfigParseException;
import ray.toolkit.testcase.TestExecuteException;
import ray.toolkit.testcase.Xmls;
import ray.toolkit.testcase.annotation.Test;

public class TestUnit extends BaseTestVO {
	static final String TAG_CASE = "testcase";
	private TestConfiguration configuration;
	private List<Testcase> testcases = new ArrayList<Testcase>();
	private String[] sequence;
	private String[] excludes;
	private String[] includes;
	private Object obj;
	private Method method;
	private Testcase lastExecutedTestcase;

	public void reset() {
		lastExecutedTestcase = null;
		if (this.output != null) {
			output.reset();
		}
		for (Testcase testcase : testcases) {
			testcase.reset();
		}
	}

	public void setEnabled(boolean enabled) {
		setEnabled(enabled, false);
	}

	/**
	 * With save true the flag is copied to every testcase; with save false only disabling
	 * cascades, so enabling leaves each testcase's own flag alone. Testcase.setEnabled(true) calls
	 * back into this with save false, which is why that call does not loop.
	 */
	public void setEnabled(boolean enabled, boolean save) {
		super.setEnabled(enabled);
		if (save) {
			for (Testcase testcase : testcases) {
				testcase.setEnabled(enabled);
			}
		} else if (!enabled) {
			for (Testcase testcase : testcases) {
				// 停止执行，全部用例都不再启用
				testcase.setEnabled(enabled);
			}
		}
	}

	public TestUnit(TestConfiguration configuration, Element node) {
		super(node);
		this.configuration = configuration;
		this.outputAutoText = Commons.isEmpty(this.outputAutoText) ? configuration.getOutputAutoText()
				: this.outputAutoText;
		// When both attributes are present only includes is read.
		if (node.hasAttribute("includes")) {
			this.includes = Commons.trimSplit(node.getAttribute("includes"), ",");
		} else if (node.hasAttribute("excludes")) {
			this.excludes = Commons.trimSplit(node.getAttribute("excludes"), ",");
		}
		String seqstr = node.getAttribute("sequence");
		if (!Commons.isEmpty(seqstr))
			this.sequence = Commons.trimSplit(seqstr, ",");
		Xmls.foreach(node, "testcase", new Xmls.Impl() {
			public void impl(Element e) {
				String testcaseName = e.getAttribute("name");
				// A second testcase whose name is already taken aborts parsing with
				// ConfigParseException.
				if (contains(testcases, testcaseName))
					throw new ConfigParseException(
							"测试用例(Testcase)的Name[" + testcaseName + "] 已经被使用了@" + getName());
				TestUnit.this.addTestcase(new Testcase(TestUnit.this, e));
			}
		});
		sortTestcases();
	}

	public TestConfiguration getConfiguration() {
		return this.configuration;
	}

	Output getOutput() {
		return this.output;
	}

	private void sortTestcases() {
		if (this.sequence != null && this.sequence.length > 0) {
			// Names listed in sequence come first in their listed order, and unlisted names go
			// after them; two unlisted names give -1 - -1 = 0, so the stable sort keeps their XML
			// order. Example: sequence "b,a" with cases a, b, c gives b, a, c.
			Collections.sort(this.testcases, new Comparator<Testcase>() {
				public int compare(Testcase caseA, Testcase caseB) {
					int indexA = Commons.indexInArray(sequence, caseA.getName());
					int indexB = Commons.indexInArray(sequence, caseB.getName());
					if (indexA < 0 && indexB >= 0) {
						return 1;
					} else if (indexB < 0 && indexA >= 0) {
						return -1;
					}
					return indexA - indexB;
				}
			});
		}
	}

	public TestUnit bind(Object obj) {
		this.obj = obj;
		Class<?> clazz = obj.getClass();
		// The method may be null here; that only surfaces as an error when execute calls
		// checkBind.
		this.method = findMethodByTestUnitName(clazz, getName());
		return this;
	}

	public void execute(Testcase testcase) throws TestExecuteException {
		checkBind();
		// Both failure kinds are rewrapped through TestExecuteException.from, and
		// lastExecutedTestcase changes only after a run that did not throw.
		try {
			if (testcase == null)
				throw new ConfigParseException("无法执行测试单元" + getFormatName());
			else {
				testcase.execute();
				lastExecutedTestcase = testcase;
			}
		} catch (ConfigParseException e) {
			throw TestExecuteException.from(e);
		} catch (TestExecuteException e) {
			throw TestExecuteException.from(e);
		}
	}

	public void execute(String testcaseName) throws TestExecuteException {
		// An empty name does nothing, while an unknown name throws ConfigParseException directly,
		// without the rewrapping done in execute(Testcase).
		if (!Commons.isEmpty(testcaseName)) {
			Testcase testcase = find(testcaseName);
			if (testcase == null)
				throw new ConfigParseException("无法执行测试单元" + getFormatName() + "的测试用例[" + testcaseName + "]");
			this.execute(testcase);
		}
	}

	public void execute() throws TestExecuteException {
		List<Testcase> testcases = getTestcases();
		// Runs in sorted order and filters by allow only; the enabled flag is not checked here,
		// unlike getExecutableTestcases.
		for (Testcase testcase : testcases) {
			if (allow(testcase.getName()))
				this.execute(testcase);
		}
	}

	public Testcase getLastExecutedTestcase() {
		return lastExecutedTestcase;
	}

	public Object getBindObject() {
		return this.obj;
	}

	public Method getBindMethod() {
		return this.method;
	}

	private void checkBind() throws TestExecuteException {
		if (this.obj == null)
			throw new TestExecuteException("Please bind testunit to a object first");
		if (this.method == null)
			throw new TestExecuteException("无法找到测试单元所匹配的方法名:" + getName());
	}

	static Method findMethodByTestUnitName(Class<?> clazz, String testunitName) {
		if (clazz != null && !Commons.isEmpty(testunitName)) {
			// getDeclaredMethods lists only methods declared on clazz itself, not inherited ones.
			// An @Test value replaces the Java method name for matching, and the first match is
			// returned.
			for (Method m : clazz.getDeclaredMethods()) {
				// 如果使用了@Test注解，则以注解值作为测试单元名
				String name = m.getName();
				Test methodAnno = m.getAnnotation(Test.class);
				if (methodAnno != null) {
					name = methodAnno.value();
				}
				if (name.equals(testunitName)) {
					return m;
				}
			}
		}
		return null;
	}

	public void setIncludes(List<String> testcaseNames) {
		if (testcaseNames == null) {
			this.includes = null;
		} else {
			this.includes = testcaseNames.toArray(new String[testcaseNames.size()]);
		}
	}

	public void setExcludes(List<String> testcaseNames) {
		if (testcaseNames == null) {
			this.excludes = null;
		} else {
			this.excludes = testcaseNames.toArray(new String[testcaseNames.size()]);
		}
	}

	public List<Testcase> getExecutedTestcases() {
		List<Testcase> list = new ArrayList<Testcase>();
		for (Testcase t : testcases) {
			if (t.isExecuted())
				list.add(t);
		}
		return list;
	}

	public boolean allow(String testcaseName) {
		// excludes takes priority, so includes is ignored whenever excludes is set; with neither
		// set, every name is allowed.
		if (this.excludes != null) {
			return !Commons.inArray(testcaseName, this.excludes);
		} else if (this.includes != null) {
			return Commons.inArray(testcaseName, this.includes);
		}
		return true;
	}

	public List<Testcase> getExecutableTestcases() {
		List<Testcase> list = new ArrayList<Testcase>();
		for (Testcase t : testcases) {
			if (t.isEnabled() && allow(t.getName()))
				list.add(t);
		}
		return list;
	}

	public void addTestcase(Testcase testcase) {
		this.testcases.add(testcase);
	}

	public List<Testcase> getTestcases() {
		return testcases;
	}

	public void setCases(List<Testcase> testcases) {
		this.testcases = testcases;
	}

	public Testcase find(String testcaseName) {
		for (Testcase testcase : this.testcases) {
			// Returns the first testcase whose name equals the argument, or null when none does.
			if (testcase.getName().equals(testcaseName))
				return testcase;
		}
		return null;
	}

	public String toString() {
		return this.name + " " + this.testcases.toString();
	}
}
