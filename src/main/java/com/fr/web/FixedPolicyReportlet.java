package com.fr.web;

import com.fr.web.core.ShowWorkBookPolicy;

import javax.servlet.http.HttpServletRequest;

/**
 * 具有指定展现工作簿策略的模板Reportlet。
 */
public abstract class FixedPolicyReportlet extends Reportlet {
	/**
	 * A null policy means one is chosen for each request in createWorkBookPolicy.
	 */
	private ShowWorkBookPolicy policy;

	/**
	 * 构造一个FixedPolicyReportlet对象。
	 * @param policy 展现工作簿策略。
	 */
	protected FixedPolicyReportlet(ShowWorkBookPolicy policy) {
		this.policy = policy;
	}

	/**
	 * 返回展现工作簿策略。未指定策略时根据请求获取。
	 * @param req 请求。
	 * @return 展现工作簿策略。
	 */
	protected ShowWorkBookPolicy createWorkBookPolicy(HttpServletRequest req) {
		// A fixed policy always wins over the request.
		if (policy != null) {
			return policy;
		}
		return ShowWorkBookPolicy.getInstance(req, this);
	}
	
	/**
	 * 设置显示工作簿的策略。
	 * @param sp 显示工作簿策略
	 */
	public void setPolicy(ShowWorkBookPolicy sp){
		// Passing null brings back the per-request choice.
		this.policy = sp;
	}
	
	/**
	 * 返回显示工作簿的策略。
	 * @return 显示工作簿策略
	 */
	public ShowWorkBookPolicy getPolicy(){
		return this.policy;
	}
}
