/*
 * Represents one testcase of a TestUnit: its input args, named tasks, dependency and output
 * expectation, all read from an XML element. The constructor reads inputs and tasks, then takes
 * the unit's Output cloned for this case, or a fresh Output, so output is set once construction
 * ends. execute runs the dependency first, invokes the unit's bound method with the input values,
 * wraps that call in doFirst/doLast when the bound object is a Task, stores the result in the
 * Output and marks the case executed. reset clears the result and executed state.
 */
package ray.toolkit.testcase.core;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Element;

import ray.toolkit.common.Commons;
import ray.toolkit.testcase.TestExecuteException;
import ray.toolkit.testcase.Xmls;

public class Testcase extends BaseTestVO {
	static final String TAG_TASK = "task";
	private ArrayList<Arg> input;
	private TestUnit testUnit;
	private HashMap<String, TestTask> tasks;
	private boolean executed;
	private Depend depend;
	private int order;
	private String resultDescription;

	public String getOutputExpectExpression() {
		return output == null ? "" : output.getExpectExpression();
	}

	public void reset() {
		resultDescription = null;
		executed = false;
		if (this.output != null) {
			output.reset();
		}
	}

	public void setEnabled(boolean enabled) {
		if (enabled) {
			// Sibling testcases are not touched, because the unit's one-argument setEnabled does
			// not cascade an enable.
			getTestUnit().setEnabled(true); // 保证上级也会处于激活状态
		}
		super.setEnabled(enabled);
	}

	public Testcase(TestUnit testUnit, Element node) {
		super(node);
		this.order = 0;
		this.input = new ArrayList<Arg>();
		this.tasks = new HashMap<String, TestTask>();
		this.testUnit = testUnit;
		this.order = Commons.asInt(node.getAttribute("order"), 0);
		readInput(node);
		readTask(node);
		// A case without its own output inherits the unit's, cloned against this case; a clone
		// failure is ignored and falls through to the empty Output below.
		if (this.output == null && testUnit.getOutput() != null) {
			try {
				this.output = testUnit.getOutput().clone(this);
			} catch (CloneNotSupportedException e) {
			}
		}
		if (this.output == null) {
			this.output = new Output(this, null);
		}
		this.depend = new Depend(this, node.getAttribute("depend"));
	}

	private void readTask(Element node) {

		Xmls.foreach(node, TAG_TASK, new Xmls.Impl() {
			public void impl(Element e) {
				TestTask task = new TestTask(e);
				// Tasks are keyed by name, so a later task with the same name replaces an earlier
				// one; the do-first/do-last elements read next override any task named the same
				// way.
				tasks.put(task.getName(), task);
			}
		});
		addSpecialNameTask(node, TestTask.getTypeDoFirst());
		addSpecialNameTask(node, TestTask.getTypeDoLast());
	}

	private void readInput(Element node) {
		final Element argsNode = Xmls.findElementByTag(node, "input");
		if (argsNode != null) {
			// getElementsByTagName matches every descendant "arg", not only direct children, in
			// document order.
			Xmls.foreach(argsNode.getElementsByTagName("arg"), new Xmls.Impl() {
				public void impl(Element e) {
					input.add(Arg.from(e));
				}
			});
		}
	}

	private void addSpecialNameTask(Element node, String name) {
		Element ele = Xmls.findElementByTag(node, name);
		if (ele != null) {
			tasks.put(name, new TestTask(ele));
		}
	}

	public TestUnit getTestUnit() {
		return testUnit;
	}

	/**
	 * 获取任务
	 * 
	 * @param name
	 *            名称
	 * @return 任务
	 */
	public TestTask getTask(String name) {
		return tasks.get(name);
	}

	/**
	 * 是否包含输入
	 * 
	 * @return true/false，当元素不为空则包含
	 */
	public boolean hasInput() {
		return !input.isEmpty();
	}

	/**
	 * 是否包含输出
	 * 
	 * @return true/false
	 */
	public boolean hasOutput() {
		return this.output != null && output.isAvaliable();
	}

	/**
	 * 是否已经执行
	 * 
	 * @return true/false
	 */
	public boolean isExecuted() {
		return this.executed;
	}

	/**
	 * 获取标识，该值用于按照标识的顺序来执行该标识所在的测试用例
	 * 
	 * @return 标识
	 */
	public int getOrder() {
		return this.order;
	}

	public ArrayList<Arg> getInput() {
		return input;
	}

	public Output getOutput() {
		return this.output;
	}

	public void onOutput(Object result) {
		if (getOutput() != null) {
			getOutput().from(result);
		}
	}

	/**
	 * 设置执行结果描述
	 * 
	 * @param resultDescription
	 *            结果描述
	 */
	public void setResultDescription(String resultDescription) {
		this.resultDescription = resultDescription;
	}

	/**
	 * 获取执行结果描述，该值优先取自setResultDescription(String);
	 * 
	 * @see #setResultDescription(String)
	 */
	public String getResultDescription() {
		if (!Commons.isEmpty(this.resultDescription))
			return this.resultDescription;
		return this.output != null ? this.output.getResultInText() : "";
	}

	void execute() throws TestExecuteException {

		// Step.0 检查依赖，如果有依赖则执行依赖的测试用例
		if (depend != null && depend.available()) {
			// A case with a dependency runs the dependency first, then itself.
			depend.execute();
		}

		// Step.1 获取类所绑定的对象
		Object object = testUnit.getBindObject();
		// Step.2 获取测试用例所绑定的方法
		Method method = testUnit.getBindMethod();
		if (method == null)
			throw new TestExecuteException("无法找到可以执行的测试方法@" + testUnit.getName());
		// Step.3 准备调用参数，如果测试用例中未配置参数则调用无参方法
		List<Arg> args = getInput();
		// Args are positional, so the i-th arg becomes the i-th method parameter; a count or type
		// that does not fit makes invoke throw, which is reported below.
		Object[] argValues = new Object[args.size()];
		int index = 0;
		for (Arg arg : args) {
			argValues[index++] = arg.get();
		}
		try {
			// The hooks run only when the bound object implements Task and this case defines that
			// task; doLast is skipped when the invocation throws.
			if (object instanceof Task) {
				TestTask task = getTask(TestTask.getTypeDoFirst());
				if (task != null) {
					((Task) object).doFirst(testUnit, this, task.getArgsArray());
				}
			}
			Object result = method.invoke(object, argValues);
			if (object instanceof Task) {
				TestTask task = getTask(TestTask.getTypeDoLast());
				if (task != null) {
					((Task) object).doLast(testUnit, this, task.getArgsArray());
				}
			}
			// Step.4 结果绑定到测试用例类
			if (result != null && getOutput() != null && isOutputAuto()) {
				getOutput().from(result);
			}
			// Step.5 标识测试用例已被执行
			this.executed = true;
		} catch (Exception e) {
			// Any exception from the hooks or the invocation is reduced to its message, and
			// executed stays false; failures from depend.execute propagate unchanged because it
			// runs outside this try.
			throw new TestExecuteException(
					"无法执行测试单元" + testUnit.getFormatName() + "的测试用例" + this.getFormatName() + "，原因为[" + e.getMessage() + "]");
		}
	}

	private boolean isOutputAuto() {
		// 如果Testcase中的output-auto配置存在则取Testcase的配置
		// 如果Testcase中的output-auto配置不存在则取TestUnit的配置
		if (!Commons.isEmpty(this.outputAutoText)) {
			return Commons.asBool(this.outputAutoText, true);
		} else {
			// The TestUnit constructor already falls back to the configuration's value, so the
			// lookup order is case, then unit, then configuration.
			return Commons.asBool(this.testUnit.getOutputAutoText(), true);
		}
	}

	public String toString() {
		return this.getName() + " args count:" + this.getInput().size();
	}
}
